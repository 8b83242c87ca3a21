/*
 * Applies a measure check-box toggle to the portfolio model, but only while
 * MeasureCheckMenu.isUpdating is true for the owner. It maps the item's component name to a
 * RiskMeasure, records the new selection under the owner's report context, and refreshes the menu
 * items. If valueOf returns null, nothing changes.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class MeasureMenuItemListener
implements ActionListener {
    MeasureMenuItemListener(final MeasureCheckMenu owner) {
        this.owner = owner;
    }
    public void actionPerformed(final ActionEvent e) {
        JCheckBoxMenuItem menuItem;
         if (MeasureCheckMenu.isUpdating(owner)) {
            menuItem = (JCheckBoxMenuItem)e.getSource();
            final RiskMeasure rm = RiskMeasure.valueOf(menuItem.getName());
            if (rm != null) {
                owner.getPortfolioModel().setMeasureSelected(owner.getReportContext(),menuItem.isSelected(),rm);
                owner.refreshItems();
            }
        }
    }
    private final MeasureCheckMenu owner;
}
