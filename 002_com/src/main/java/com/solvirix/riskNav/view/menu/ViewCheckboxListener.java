package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each column-visibility checkbox writes its state to the profile's column settings. Settings are
 * touched only for derivative or structured-product views.
 */
class ViewCheckboxListener implements ActionListener {
    final ContractMenu menu;
    ViewCheckboxListener(ContractMenu menu) {
        this.menu = menu;
    }
    @Override
    public void actionPerformed(ActionEvent ev) {
        if (menu.isDerivative() || menu.isStructuredProducts()) {
            // The source is matched against fixed menu items. An unknown source changes nothing.
            if (ev.getSource().equals(menu.descriptionItem)) {
                menu.getProfile().getColumnSettings().setShowDescription(menu.descriptionItem.isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(menu.expiryItem)) {
                menu.getProfile().getColumnSettings().setShowExpiry(menu.expiryItem.isSelected());
                // The expiry and strike toggles call lock() instead of startUpdate() like the
                // other columns. Keep this distinction when adding items.
                menu.lock();
            } else if (ev.getSource().equals(menu.strikeItem)) {
                menu.getProfile().getColumnSettings().setShowStrike(menu.strikeItem.isSelected());
                menu.lock();
            } else if (ev.getSource().equals(menu.rightItem)) {
                menu.getProfile().getColumnSettings().setShowRight(menu.rightItem.isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(menu.assetTypeItem)) {
                menu.getProfile().getColumnSettings().setShowAssetType(menu.assetTypeItem.isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(menu.rebateItem)) {
                menu.getProfile().getColumnSettings().setShowRebate(menu.rebateItem.isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(menu.marketingNameItem)) {
                menu.getProfile().getColumnSettings().setShowMarketingName(menu.marketingNameItem.isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(menu.knockOutItem)) {
                menu.getProfile().getColumnSettings().setShowKnockOut(menu.knockOutItem.isSelected());
                menu.startUpdate();
            } else if (ev.getSource().equals(menu.issuerItem)) {
                menu.getProfile().getColumnSettings().setShowIssuer(menu.issuerItem.isSelected());
                menu.startUpdate();
            }
        }
    }

}
