/*
 * Clears the owning reference combo editor on any mouse click by setting its item to null.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClearItemMouseListener extends MouseAdapter {

    final ReferenceComboEditor owner;

    ClearItemMouseListener(ReferenceComboEditor owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        owner.setItem(null);
    }
}
