/*
 * Writes column visibility choices from the contract menu's checkbox items into the profile's
 * column settings. An event is handled only when the menu is a derivative or structured products
 * menu. Its source is compared with each checkbox item in turn, and the first match copies that
 * item's selected state into the matching setting. The expiry and strike toggles then call
 * menu.lock(), and all others call menu.startUpdate().
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewCheckboxListener implements ActionListener {
    final ContractMenu menu;
    ViewCheckboxListener(ContractMenu menu) {
        this.menu = menu;
    }
    @Override
    public void actionPerformed(ActionEvent ev) {
        // For any other menu type every toggle is ignored and the settings stay unchanged.
        if (menu.isDerivative() || menu.isStructuredProducts()) {
            // An event whose source is none of the listed items falls through every branch and
            // changes nothing. Each getter is called once to match the source and again to read
            // the selected state.
            if (ev.getSource().equals(ContractMenu.getDescriptionItem(menu))) {
                menu.getProfile().getColumnSettings().setShowDescription(ContractMenu.getDescriptionItem(menu).isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(ContractMenu.getExpiryItem(menu))) {
                menu.getProfile().getColumnSettings().setShowExpiry(ContractMenu.getExpiryItem(menu).isSelected());
                // Here lock() follows the setting instead of startUpdate(); the strike branch
                // below does the same.
                menu.lock();
            } else if (ev.getSource().equals(ContractMenu.getStrikeItem(menu))) {
                menu.getProfile().getColumnSettings().setShowStrike(ContractMenu.getStrikeItem(menu).isSelected());
                menu.lock();
            } else if (ev.getSource().equals(ContractMenu.getRightItem(menu))) {
                menu.getProfile().getColumnSettings().setShowRight(ContractMenu.getRightItem(menu).isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(ContractMenu.getAssetTypeItem(menu))) {
                menu.getProfile().getColumnSettings().setShowAssetType(ContractMenu.getAssetTypeItem(menu).isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(ContractMenu.getRebateItem(menu))) {
                menu.getProfile().getColumnSettings().setShowRebate(ContractMenu.getRebateItem(menu).isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(ContractMenu.getMarketingNameItem(menu))) {
                menu.getProfile().getColumnSettings().setShowMarketingName(ContractMenu.getMarketingNameItem(menu).isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(ContractMenu.getKnockOutItem(menu))) {
                menu.getProfile().getColumnSettings().setShowKnockOut(ContractMenu.getKnockOutItem(menu).isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(ContractMenu.getIssuerItem(menu))) {
                menu.getProfile().getColumnSettings().setShowIssuer(ContractMenu.getIssuerItem(menu).isSelected());
                menu.startUpdate();
            }
        }
    }

}
