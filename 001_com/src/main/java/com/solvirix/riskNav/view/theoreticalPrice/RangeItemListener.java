/*
 * When a range menu item is chosen, reads the item's BigDecimal through RangeMenuItem.getValue and
 * stores it as the model's scan range.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.model.TabModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

class RangeItemListener implements ActionListener {
    final RangeMenuItem item;
    final TabModel model;

    RangeItemListener(RangeMenuItem item, TabModel model) {
        this.item = item;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final BigDecimal value = RangeMenuItem.getValue(item);
        // For example, choosing the "60%" item sets the scan range to BigDecimal 60.
        model.setPscanRange(value);
    }
}
