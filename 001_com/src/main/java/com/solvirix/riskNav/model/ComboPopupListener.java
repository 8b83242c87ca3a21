/*
 * Listens to the underlying combo's popup and reacts only when it closes.
 */
package com.solvirix.riskNav.model;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ComboPopupListener implements PopupMenuListener {

    final UnderlyingComboController owner;

    ComboPopupListener(UnderlyingComboController _owner) {
        owner = _owner;
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent event) {
        // no-op
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        // A refresh requested while the popup was open was deferred; it runs now and reselects the
        // tab model's underlying.
        if (UnderlyingComboController.isPending(owner))
            UnderlyingComboController.loadItemsFor(owner, true);
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        // no-op
    }
}
