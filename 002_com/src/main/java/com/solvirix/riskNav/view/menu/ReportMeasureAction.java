/*
 * Deferred command that applies a fixed report and measure to an OLAP model when apply is called.
 * It always passes false as applyReport's second argument. ActionMenuItem stores one of these and
 * runs it when clicked.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;

public class ReportMeasureAction {

    private final Report report;
    private final RiskMeasure measure;
    private final OlapModel model;

    public ReportMeasureAction(Report report, RiskMeasure measure, OlapModel model) {
        this.report = report;
        this.measure = measure;
        this.model = model;
    }

    public void apply() {
        model.applyReport(report, false, measure);
    }
}
