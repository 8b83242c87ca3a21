/*
 * Holds a copy of data series, an amount and a chart view, and renders them into a report through
 * CrosshairFinder.buildReport.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

import java.util.ArrayList;
import java.util.List;

public class RiskReport {

    private final List<DataSeries> items;
    private double amount;
    private ChartView view;

    public RiskReport(List<DataSeries> items, double amount, ChartView view) {
        // A null list gives an empty copy, and later changes to the caller's list do not affect
        // this one.
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
        this.amount = amount;
        this.view = view;

    }

    public String render() {
        return CrosshairFinder.buildReport(this.items, amount, view);
    }
}
