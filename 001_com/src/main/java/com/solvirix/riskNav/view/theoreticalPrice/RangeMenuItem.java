package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.model.TabModel;

import java.math.BigDecimal;

import javax.swing.JCheckBoxMenuItem;

/** A choice of the price-scan range menu: a percentage, or null for the default range. */
class RangeMenuItem extends JCheckBoxMenuItem {
    private final BigDecimal value;

    RangeMenuItem(TabModel model, String label, BigDecimal value) {
        super(label);
        this.value = value;
        // The listener gets this item and the model, so a click can read the item's value.
        addActionListener(new RangeItemListener(this, model));
    }

    /**
     * Static accessor for the listener; a null result stands for the default range.
     */
    static BigDecimal getValue(RangeMenuItem item) {
        return item.value;
    }
}
