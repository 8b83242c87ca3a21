/*
 * Copies the check state of the contract-menu item that fired into the model's display options,
 * then refreshes the ContractMenu panel. The menu is first checked for shown contract fields or
 * option fields, and if neither is shown the event is ignored. The event source is then compared
 * with each item getter in a fixed order. The first match writes that item's isSelected value and
 * returns, so at most one option changes per event.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
* Stores the state of a toggled menu item in the model's display options.
*
*/
class DisplayOptionsListener
implements ActionListener {
    public void actionPerformed(final ActionEvent e) {
        // Both branches below end in the same description test. The nesting only adds the early
        // return for when contract and option fields are both hidden.
        boolean b = panel.isContractFieldsShown();
        if (!b) {
            b = panel.isOptionFieldsShown();
            if (!b) {
                return;
            }
            b = e.getSource().equals(ContractMenu.getDescriptionItem(panel));
        } else {
            b = e.getSource().equals(ContractMenu.getDescriptionItem(panel));
        }
        if (b) {
            panel.getModel().getDisplayOptions().setDescriptionShown(ContractMenu.getDescriptionItem(panel).isSelected());
            panel.refreshSelection();
            return;
        }
        // Expiry and strike are the only options that call refreshLayout; every other match calls
        // refreshSelection.
        b = e.getSource().equals(ContractMenu.getExpiryItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setExpiryShown(ContractMenu.getExpiryItem(panel).isSelected());
            panel.refreshLayout();
            return;
        }
        b = e.getSource().equals(ContractMenu.getStrikeItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setStrikeShown(ContractMenu.getStrikeItem(panel).isSelected());
            panel.refreshLayout();
            return;
        }
        b = e.getSource().equals(ContractMenu.getRightItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setRightShown(ContractMenu.getRightItem(panel).isSelected());
            panel.refreshSelection();
            return;
        }
        b = e.getSource().equals(ContractMenu.getAssetTypeItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setAssetTypeShown(ContractMenu.getAssetTypeItem(panel).isSelected());
            panel.refreshSelection();
            return;
        }
        b = e.getSource().equals(ContractMenu.getRebateItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setRebateShown(ContractMenu.getRebateItem(panel).isSelected());
            panel.refreshSelection();
            return;
        }
        b = e.getSource().equals(ContractMenu.getMarketingNameItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setMarketingNameShown(ContractMenu.getMarketingNameItem(panel).isSelected());
            panel.refreshSelection();
            return;
        }
        b = e.getSource().equals(ContractMenu.getKnockOutItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setKnockOutPriceShown(ContractMenu.getKnockOutItem(panel).isSelected());
            panel.refreshSelection();
            return;
        }
        // Issuer is the last check. A source that matches none of the nine items leaves the
        // display options unchanged and triggers no refresh.
        b = e.getSource().equals(ContractMenu.getIssuerItem(panel));
        if (b) {
            panel.getModel().getDisplayOptions().setIssuerShown(ContractMenu.getIssuerItem(panel).isSelected());
            panel.refreshSelection();
        }
    }
    DisplayOptionsListener(final ContractMenu owner) {
        this.panel = owner;
    }
    /**
     * The menu whose items are compared with the event source and whose model holds the display
     * options.
     */
    final ContractMenu panel;
}
