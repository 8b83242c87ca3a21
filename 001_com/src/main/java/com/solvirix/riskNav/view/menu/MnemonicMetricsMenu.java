package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;

class MnemonicMetricsMenu extends RiskMetricsMenu {

    final ReportMenu2 owner;

    MnemonicMetricsMenu(ReportMenu2 owner, ReportView view) {
        super(view);
        this.owner = owner;
    }

    /**
     * Keeps the mnemonic in step across this menu and both linked menus of the owner.
     */
    @Override // Applies the mnemonic to this menu and to the owner's linked menus.
    public void setMnemonic(int keyCode) {
        super.setMnemonic(keyCode);
        owner.getPrimaryLinkedMenu().setMnemonic(keyCode);
        owner.getSecondaryLinkedMenu().setMnemonic(keyCode);
    }
}
