package com.solvirix.riskNav.margin;

import com.ib.chart.axis.HighlightingAxis;
import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * Tool tips of the margin notes chart: for a point on the domain axis, the price it stands for and
 * the margin of every shown scenario there. Keeps both axes fitted to the chart's datasets.
 */
public class AxisLinker implements XYToolTipGenerator {
    private static final String TABLE = "<table cellpadding='2'>";

    private final HighlightingAxis domainAxis;
    private final HighlightingAxis rangeAxis;
    private final MarginModel model;

    public AxisLinker(HighlightingAxis domainAxis, HighlightingAxis rangeAxis, MarginModel model) {
        this.domainAxis = domainAxis;
        this.rangeAxis = rangeAxis;
        this.model = model;
    }

    /** Fits both axes again to the datasets now in the plot. */
    public void refresh() {
        domainAxis.configure();
        rangeAxis.configure();
    }

    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        // Only margin datasets get a tool tip.
        if (!(dataset instanceof MarginDataset))
            return null;
        MarginDataset margin = (MarginDataset) dataset;
        double domainVal = dataset.getXValue(series, item);
        // A gap in the series gets no tool tip.
        if (Double.isNaN(domainVal))
            return null;
        ScenarioKey key = margin.getSeriesInfo(series);
        StringBuilder sb = new StringBuilder();
        // Without series info the bold title is empty.
        sb.append("<b>").append(key == null ? "" : key.getGroupName() + " " + key.getScenarioName()).append("</b><br>");
        sb.append(TABLE);
        appendPriceRow(margin.convertValue(domainVal), domainVal, sb);
        // Lists every visible series at this domain value, not only the one under the pointer.
        appendDatasetRows(margin.getModel(), domainVal, sb);
        sb = closeTable(sb);
        // A table with no row gives no tool tip at all instead of an empty one.
        return sb == null ? null : wrapHtml(sb.toString());
    }

    /** Title line of a scenario marker: its name and its move (a down move negative). */
    static void appendTitle(StringBuilder sb, double delta, String title) {
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(4);
        // The "+" appears only for a positive move; a negative one already carries its sign. 2
        // shows "+2", -1.5 shows "-1.5".
        sb.append("<b>").append(title).append("</b> ").append(delta > 0 ? "+" : "").append(fmt.format(delta)).append("<br>");
    }

    /** Row of the price; in a mode other than price also the axis value it is shown at. */
    void appendPriceRow(double price, double domainVal, StringBuilder sb) {
        DomainAxisMode mode = model.getAxisMode();
        sb.append("<tr><td>").append(Messages.get("Price")).append("</td><td align='right'>")
                .append(DomainAxisMode.Price.getNumberFormatForGUI().format(price)).append("</td>");
        if (mode != DomainAxisMode.Price)
            sb.append("<td align='right'>").append(mode.getNumberFormatForGUI().format(domainVal)).append("</td>");
        sb.append("</tr>");
    }

    /** One row per shown scenario that has a point at the domain value: the scenario and its margin there. */
    void appendDatasetRows(MarginDataset2 dataset, double domainVal, StringBuilder sb) {
        NumberFormat fmt = NumberFormat.getNumberInstance();
        fmt.setMaximumFractionDigits(0);
        for (int s = 0, n = dataset.getSeriesCount(); s < n; s++) {
            if (!dataset.isSeriesVisible(s))
                continue;
            // Matches the exact domain value; series without a point there are skipped.
            int item = dataset.indexOfValue(s, domainVal);
            if (item < 0)
                continue;
            Number y = dataset.getY(s, item);
            if (y == null)
                continue;
            ScenarioKey key = dataset.getSeriesInfo(s);
            sb.append("<tr><td>").append(key.getGroupName()).append(' ').append(key.getScenarioName())
                    .append("</td><td align='right'>").append(fmt.format(y.doubleValue())).append("</td></tr>");
        }
    }

    /** Closes the table; null when it holds no row. */
    static StringBuilder closeTable(StringBuilder sb) {
        // The search starts at the last table, so only rows after it count, not the title before
        // it.
        int start = sb.lastIndexOf(TABLE);
        if (start >= 0 && sb.indexOf("<tr>", start) < 0)
            return null;
        return sb.append("</table>");
    }

    static String wrapHtml(String body) {
        // Null passes through unchanged.
        return body == null ? null : "<html>" + body + "</html>";
    }
}
