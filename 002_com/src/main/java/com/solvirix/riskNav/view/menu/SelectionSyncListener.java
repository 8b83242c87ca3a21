package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.view.osa.OsaEnabledListener;

class SelectionSyncListener implements OsaEnabledListener {

    final MenuHost owner;

    SelectionSyncListener(MenuHost owner) {
        this.owner = owner;
    }

    /**
     * Keeps the menu checkbox in step with the toggled state.
     */
    @Override
    public void onToggle(boolean next) {
        MenuHost.getOsaItem(owner).setSelected(next);
    }
}
