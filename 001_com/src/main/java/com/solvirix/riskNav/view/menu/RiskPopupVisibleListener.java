package com.solvirix.riskNav.view.menu;

import javax.swing.event.PopupMenuEvent;

import com.ib.jolt.gui.PopupMenuAdapter;

/**
 * Called when the risk metrics popup menu becomes visible. Used to update the caption of the
 * owning menu.
 *
 */
class RiskPopupVisibleListener extends PopupMenuAdapter {
    final MeasureCheckMenu owner;

    RiskPopupVisibleListener(MeasureCheckMenu owner) {
        this.owner = owner;
    }

    /**
     * The caption is recomputed just before the popup is shown, so it reflects current selections.
     */
    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        owner.updateCaption();
    }
}
