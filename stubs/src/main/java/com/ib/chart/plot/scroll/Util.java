// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): builds the scroll bars around a scrollable plot and the bounds they scroll over. Not the host's code.
package com.ib.chart.plot.scroll;

import java.awt.BorderLayout;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;

import com.ib.chart.data.ScrollableDomainInfo;

public final class Util {
    private static final int STEPS = 1000;

    private Util() {
    }

    /** The union of the scrollable domain bounds of the plot's datasets (or their domain bounds). */
    public static Supplier<Range> getScrollableDomainBoundsSupplier(ScrollableXYPlot plot) {
        return () -> {
            Range r = null;
            for (int i = 0; i < plot.getDatasetCount(); i++) {
                XYDataset d = plot.getDataset(i);
                if (d == null) continue;
                Range b = d instanceof ScrollableDomainInfo ? ((ScrollableDomainInfo) d).getScrollableDomainBounds()
                        : DatasetUtilities.findDomainBounds(d);
                r = Range.combine(r, b);
            }
            return r;
        };
    }

    /** The union of the range bounds of the plot's datasets. */
    public static Supplier<Range> getScrollableRangeBoundsSupplier(ScrollableXYPlot plot) {
        return () -> {
            Range r = null;
            for (int i = 0; i < plot.getDatasetCount(); i++) {
                XYDataset d = plot.getDataset(i);
                if (d != null) r = Range.combine(r, DatasetUtilities.findRangeBounds(d));
            }
            return r;
        };
    }

    /**
     * Puts the chart in the centre, the domain scroll bar (with the extra component beside it) below and the range
     * scroll bar at the right; moving a bar moves the shown range of its axis within the data bounds.
     */
    public static JComponent addScrollBars(JComponent chart, JComponent extra, JComponent unused, ScrollableXYPlot domainPlot,
            ScrollableXYPlot rangePlot) {
        JPanel out = new JPanel(new BorderLayout());
        out.add(chart, BorderLayout.CENTER);
        ScrollableXYPlot.ScrollSupport ds = domainPlot.getScrollSupport(AxisType.DOMAIN);
        ScrollableXYPlot.ScrollSupport rs = rangePlot.getScrollSupport(AxisType.RANGE);
        JPanel south = new JPanel(new BorderLayout());
        if (ds != null) {
            link(ds, domainPlot.getDomainAxis(), getScrollableDomainBoundsSupplier(domainPlot), false);
            south.add(ds.getScrollBar(), BorderLayout.CENTER);
        }
        if (extra != null) south.add(extra, BorderLayout.EAST);
        out.add(south, BorderLayout.SOUTH);
        if (rs != null) {
            link(rs, rangePlot.getRangeAxis(), getScrollableRangeBoundsSupplier(rangePlot), true);
            out.add(rs.getScrollBar(), BorderLayout.EAST);
        }
        return out;
    }

    private static void link(ScrollableXYPlot.ScrollSupport s, ValueAxis axis, Supplier<Range> bounds, boolean inverted) {
        JScrollBar bar = s.getScrollBar();
        boolean[] updating = {false};
        Runnable sync = () -> {
            Range b = bounds.get(), shown = axis.getRange();
            if (b == null || b.getLength() <= 0) return;
            Range all = Range.combine(b, shown);
            int ext = (int) Math.round(STEPS * shown.getLength() / all.getLength());
            int pos = (int) Math.round(STEPS * (shown.getLowerBound() - all.getLowerBound()) / all.getLength());
            updating[0] = true;
            bar.setValues(inverted ? STEPS - pos - ext : pos, ext, 0, STEPS);
            updating[0] = false;
        };
        axis.addChangeListener(e -> sync.run());
        bar.addAdjustmentListener(e -> {
            if (updating[0] || s.isLocked()) return;
            Range b = bounds.get(), shown = axis.getRange();
            if (b == null) return;
            Range all = Range.combine(b, shown);
            int pos = inverted ? STEPS - bar.getValue() - bar.getVisibleAmount() : bar.getValue();
            double lower = all.getLowerBound() + all.getLength() * pos / STEPS;
            axis.setRange(new Range(lower, lower + shown.getLength()), false, true);
        });
        sync.run();
    }
}
