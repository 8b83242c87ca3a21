/*
 * On each action, records in the portfolio model whether the parent RiskMeasureMenuItem is
 * selected. It uses the report context of the parent's owner and the measure from
 * RiskMeasureMenuItem.getMeasure.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SlicerMenuItemListener
implements ActionListener {
    SlicerMenuItemListener(final RiskMeasureMenuItem parent, final RiskMetricsMenu slicerOwner) {
        this.parent = parent;
        measureItem = slicerOwner;
    }
    public void actionPerformed(final ActionEvent e) {
        parent.owner.getPortfolioModel().setMeasureSelected(parent.owner.getReportContext(),parent.isSelected(),RiskMeasureMenuItem.getMeasure(parent));
    }
    private final RiskMeasureMenuItem parent;
    private final RiskMetricsMenu measureItem;
}
