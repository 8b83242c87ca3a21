/*
 * On an action from its menu item, tells the parent's measure controller whether that item's
 * measure is now selected, passing the parent's profile slicer along with the item's selected
 * state and its measure.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasureSelectionListener implements ActionListener {
    final RiskMeasureMenu2 slicer;
    final RiskMeasureMenuItem owner;
    MeasureSelectionListener(RiskMeasureMenuItem owner, RiskMeasureMenu2 slicer) {
        this.owner = owner;
        this.slicer = slicer;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.parent.getMeasureController()
                .setMeasureSelected(owner.parent.getProfileSlicer(), owner.isSelected(), RiskMeasureMenuItem.getMeasure(owner));
    }
}
