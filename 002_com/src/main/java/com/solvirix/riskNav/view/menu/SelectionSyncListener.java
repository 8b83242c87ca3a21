/*
 * Mirrors changes in OSA enablement onto the owner's OSA menu item, setting its check state to the
 * value passed to onToggle.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.view.osa.OsaEnabledListener;

class SelectionSyncListener implements OsaEnabledListener {

    final ReportMenu2 owner;

    SelectionSyncListener(ReportMenu2 owner) {
        this.owner = owner;
    }

    @Override
    public void onToggle(boolean next) {
        ReportMenu2.getOsaItem(owner).setSelected(next);
    }
}
