/*
 * On each click, marks a portfolio's values as disabled or enabled from a radio menu item. With
 * getFlags() null, the selection is inverted before use. A selected item therefore calls
 * setDisabled(false) and enables the portfolio, while a deselected one disables it.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioValues;

class RadioButtonListener implements ActionListener {

    final ReportMenu2 owner;
    final Portfolio source;
    final JRadioButtonMenuItem item;

    RadioButtonListener(ReportMenu2 owner, Portfolio source, JRadioButtonMenuItem item) {
        this.owner = owner;
        this.source = source;
        this.item = item;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] flags = AbstractReportMenu.getFlags();
        PortfolioValues values = source.getValues();
        boolean selected = item.isSelected();
        if (flags == null) {
            selected = !selected;
        }
        values.setDisabled(selected);
    }
}
