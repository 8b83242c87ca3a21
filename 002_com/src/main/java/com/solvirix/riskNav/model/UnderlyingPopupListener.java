/*
 * Listens to the underlying list's popup and, when it closes, performs the reload that refresh
 * skipped while the popup was showing; the visible and canceled callbacks do nothing.
 */
package com.solvirix.riskNav.model;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Reloads the underlying list when its popup closes while the list is dirty.
 */
class UnderlyingPopupListener implements PopupMenuListener {
    final UnderlyingListModel owner;

    UnderlyingPopupListener(UnderlyingListModel owner) {
        this.owner = owner;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if( !UnderlyingListModel.isDirtyOf( owner)) return;
        // Passing true makes the reload re-select the tab's current underlying.
        UnderlyingListModel.reloadFrom( owner, true);
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) { }
}
