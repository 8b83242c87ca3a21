/*
 * A list resource bundle that maps chart menu keys to strings translated by RiskNavLanguage and
 * falls back to the chart bundle for any key it does not define.
 */
package com.solvirix.riskNav.view.legend;

import java.util.ListResourceBundle;

import ji18n.RiskNavLanguage;

class ChartMenuLabels extends ListResourceBundle {

    public ChartMenuLabels() {
        super();

        // With this parent set, a lookup for a key missing from getContents goes on to
        // PriceScanChart's chart bundle instead of failing.
        setParent(PriceScanChart.getChartBundle());
    }

    @Override
    protected Object[][] getContents() {

        // ListResourceBundle reads getContents once, at the first lookup, and caches the result,
        // so the translations are fixed at that moment; each pair is a key followed by its
        // translated text.
        return new Object[][] { { "Save_as...", RiskNavLanguage.getInstance()
                                                                .translate("RiskNav.Chart.SaveAs") },
                { "Print...", RiskNavLanguage.getInstance()
                                             .translate("RiskNav.Chart.Print") },
                { "Zoom_In", RiskNavLanguage.getInstance()
                                            .translate("RiskNav.Chart.ZoomIn") },
                { "Zoom_Out", RiskNavLanguage.getInstance()
                                             .translate("RiskNav.Chart.ZoomOut") },
                { "Auto_Range", RiskNavLanguage.getInstance()
                                               .translate("RiskNav.Chart.AutoRange") },
                { "All_Axes", RiskNavLanguage.getInstance()
                                             .translate("RiskNav.Chart.Axes.All") },
                { "Domain_Axis", RiskNavLanguage.getInstance()
                                                .translate("RiskNav.Chart.Axes.Domain") },
                { "Range_Axis", RiskNavLanguage.getInstance()
                                               .translate("RiskNav.Chart.Axes.Range") },

        };
    }
}
