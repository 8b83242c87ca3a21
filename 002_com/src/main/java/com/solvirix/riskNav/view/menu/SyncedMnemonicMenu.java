/*
 * A Metrics menu that, whenever its mnemonic is set, passes the same mnemonic to the two menus
 * that ReportMenu2 returns for its owner, so their keyboard shortcuts stay in step.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;

class SyncedMnemonicMenu extends RiskMeasureMenu2 {

   /**
    * The host whose primary and secondary mnemonic targets are kept in sync with this menu.
    */
   final ReportMenu2 owner;

   SyncedMnemonicMenu(ReportMenu2 menuHost, ReportView context) {
      super(context);
      owner = menuHost;
   }

   @Override
   public void setMnemonic(int mnemonic) {
      super.setMnemonic(mnemonic);
      ReportMenu2.getPrimaryMnemonicTarget(owner).setMnemonic(mnemonic); // mirror the mnemonic on the host's linked menus
      ReportMenu2.getSecondaryMnemonicTarget(owner).setMnemonic(mnemonic);
   }
}
