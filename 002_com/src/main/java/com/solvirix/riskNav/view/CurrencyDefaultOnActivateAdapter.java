package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Implementation of {@code WindowAdapter} to automatically select a {@code Currency}
 * at activation of the containing window, if another {@code Currency}
 * has not been set.
 */
final class CurrencyDefaultOnActivateAdapter extends WindowAdapter {

  final CurrencySettingsContent owner;

  CurrencyDefaultOnActivateAdapter(CurrencySettingsContent owner) {
    this.owner = owner;
  }

  @Override
  public void windowActivated(WindowEvent e) {
    // Only fills in the base currency when nothing is selected, so a user's choice survives
    // reactivation.
    if (CurrencySettingsContent.getSelectedCurrency(owner) == null) {
      CurrencySettingsContent.setSelectedCurrency(owner,
                                                  CurrencySettingsContent.getSettings(owner).getBaseCurrency());
      // The box is synced to the stored selection so both stay the same.
      CurrencySettingsContent.getCurrencyBox(owner)
                                         .setSelectedItem(CurrencySettingsContent.getSelectedCurrency(owner));
    }
  }
}
