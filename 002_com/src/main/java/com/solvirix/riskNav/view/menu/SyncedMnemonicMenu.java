package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavView;

/**
 * Metrics menu whose keyboard mnemonic is kept the same on the host's linked menus.
 */
class SyncedMnemonicMenu extends RiskMeasureMenu2 {

   final MenuHost owner;

   SyncedMnemonicMenu(MenuHost menuHost, RiskNavView context) {
      super(context);
      owner = menuHost;
   }

   @Override
   public void setMnemonic(int mnemonic) {
      super.setMnemonic(mnemonic);
      // Both targets get the same mnemonic right after this menu, so all three respond to one key.
      MenuHost.getPrimaryMnemonicTarget(owner).setMnemonic(mnemonic); // mirror the mnemonic on the host's linked menus
      MenuHost.getSecondaryMnemonicTarget(owner).setMnemonic(mnemonic);
   }
}
