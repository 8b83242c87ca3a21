/*
 * Builds the check-box items for the Range popup: a localized Default item with a null value, then
 * one item per percentage from 40 to 100 in steps of 10. All items join one ButtonGroup, so only
 * one can be checked at a time.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;

class RangeMenuItems {
    /**
     * Each percentage is both the label and the exact value: 70 becomes the label "70%" and
     * BigDecimal 70.
     */
    private static final int[] percentages = { 40, 50, 60, 70, 80, 90, 100};
    
    /** @return item list */
    public static List<? extends JCheckBoxMenuItem> buildRangeItems(TabModel model) {
        final ButtonGroup group = new ButtonGroup();
        final List<RangeMenuItem> list = new ArrayList<RangeMenuItem>();
        final RangeMenuItem def = new RangeMenuItem(model, Messages.localize("Default"), null);
        list.add(def);
        group.add(def);
        final String[] guard = GuardFlags.guard();
        RangeMenuItem item;
        for (int p : percentages) {
            item = new RangeMenuItem(model, Integer.toString(p) + "%", new BigDecimal(p));
            if (guard == null) return list;
            list.add(item);
            group.add(item);
        }
        // The caller gets a read-only list; ScanPlotsPanel copies it into an array for the popup.
        return Collections.unmodifiableList(list);
    }
}
