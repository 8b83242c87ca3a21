/*
 * Resizes the owner's popup component just before it shows, and tells the owner when it hides.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.AppServices;
import com.ib.jolt.gui.PopupMenuAdapter;

import java.awt.Dimension;

import javax.swing.event.PopupMenuEvent;

class PopupResizeListener extends PopupMenuAdapter {
    final ComponentFactory owner;

    PopupResizeListener(ComponentFactory owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        // The new size is computed from the popup's model but is never narrower than the popup's
        // current width, so the popup's width can only grow here.
        int width = ComponentFactory.getPopupComponent(this.owner).getSize().width;
        final Dimension minSize = AppServices.computePopupSize(ComponentFactory.getPopupComponent(this.owner).getModel());
        minSize.width = Math.max(width, minSize.width);
        ComponentFactory.getPopupComponent(this.owner).setPreferredSize(minSize);
        ComponentFactory.getPopupComponent(this.owner).setSize(minSize);
        super.popupMenuWillBecomeVisible(e);
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        super.popupMenuWillBecomeInvisible(e);
        // Notifies the owner once the popup is hidden, after the adapter's own handling has run.
        ComponentFactory.onPopupHidden(this.owner);
    }
}
