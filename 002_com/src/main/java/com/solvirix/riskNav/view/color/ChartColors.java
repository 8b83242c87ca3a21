package com.solvirix.riskNav.view.color;

import com.ib.jolt.util.ColorBag;
import com.solvirix.riskNav.util.DialogFactory;

import java.awt.Color;
import java.awt.Paint;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jfree.chart.axis.Axis;

/**
 * Chart colors helper class.
 */
public class ChartColors {

    /** a list of series names used for automatically assigning colors */
    private static List<String> seriesNames = Collections.synchronizedList(new LinkedList<>());

    private static final String seriesPrefix = "multiSeries_";

    /**
     * The dark theme picks the "dark" palette variant; tile background and text foreground are
     * supplied as default entries.
     */
    private static final ColorBag palette = ColorBag.of(
            DialogFactory.darkTheme ? "dark" : "",
            new ColorBag.DefaultsMap()
                .define("tile_bg", DialogFactory.tileBackground)
                .define("text_fg_03", DialogFactory.textForeground)
                .getMap(),
            ChartColors.class,
            "PlotColors.properties");

    /**
     * @param  color  value in {@link PlotColors}
     * @return the actual AWT Color
     */
    public static Color getPlotColor(PlotColors.PlotColor color) {
        return palette.getColor(color.toString());
    }

    public static Color getColor(PlotColors.PlotColor color) {
        return getPlotColor(color);
    }

    public static Color getSeriesColor(int seriesIndex) {
        if (BaseCellRenderer.isFlagX()) {
            // Under flag X keys have no zero padding and any index up to 4 is looked up, negative
            // ones included.
            return seriesIndex <= 4 ? palette.getColor("multiSeries_" + seriesIndex) : null;
        }
        // Without flag X only 4 to 15 are valid; e.g. 7 maps to multiSeries_07 and 12 to
        // multiSeries_12.
        if (seriesIndex < 4 || seriesIndex > 15) {
            return null;
        }
        String lead = seriesIndex < 10 ? "0" : "";
        return palette.getColor("multiSeries_" + lead + seriesIndex);
    }

    /**
     * Applies the given paint to the axis line, label, tick labels and tick marks
     * of the specified axis.
     */
    public static void applyAxisPaint(Axis axis, Paint paint) {
        axis.setAxisLinePaint(paint);
        axis.setLabelPaint(paint);
        axis.setTickLabelPaint(paint);
        axis.setTickMarkPaint(paint);
    }

    /**
     * Automatically assigns colors to series keyed by their names.
     */
    public static Color getSeriesColorByName(String seriesName) {
        String propKey = seriesPrefix + seriesName;
        // A color named in the palette for this series takes priority over an automatic one.
        Color color = palette.getColorOrNull(propKey.toLowerCase());

        if (color == null) {
            int seriesIndex = seriesNames.indexOf(seriesName);

            // indexOf and add are not done under one lock, so two threads can add the same name
            // twice.
            if (seriesIndex < 0) {
                synchronized (seriesNames) {
                    seriesNames.add(seriesName);
                    seriesIndex = seriesNames.size() - 1;
                }
            }

            // Automatic colors repeat every 12 names: the 13th name gets the same color as the
            // 1st, i.e. key multiseries_00.
            seriesIndex = seriesIndex % 12;

            String lead = seriesIndex < 10 ? "0" : "";
            color = palette.getColor(seriesPrefix.toLowerCase() + lead + seriesIndex);
        }
        return color;
    }
}
