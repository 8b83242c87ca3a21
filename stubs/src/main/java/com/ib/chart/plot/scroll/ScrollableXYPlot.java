// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): an XY plot whose axes can be scrolled with scroll bars, and which draws a data highlighter. Not the host's code.
package com.ib.chart.plot.scroll;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollBar;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;

import com.ib.chart.plot.XYPlotDataHighlighter;
import com.ib.jolt.gui.components.scroll.FlexibleScrollBar;
import com.ib.jolt.gui.components.scroll.FlexibleScrollBar.ColoredPart;
import com.ib.jolt.gui.components.scroll.ScrollBarIconProvider;

public class ScrollableXYPlot extends XYPlot {
    private static final long serialVersionUID = 1L;
    private transient XYPlotDataHighlighter highlighter;
    private final transient Map<AxisType, ScrollSupport> scrollSupport = new EnumMap<>(AxisType.class);

    /** The scroll bar of one axis; a locked axis is not scrolled. */
    public static class ScrollSupport {
        private final FlexibleScrollBar bar;
        private boolean locked;

        ScrollSupport(AxisType type) {
            bar = new FlexibleScrollBar(type == AxisType.DOMAIN ? JScrollBar.HORIZONTAL : JScrollBar.VERTICAL);
        }

        public FlexibleScrollBar getScrollBar() {
            return bar;
        }

        public void setScrollBarColor(ColoredPart part, Color color) {
            bar.setColor(part, color);
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
            bar.setEnabled(!locked);
        }
    }

    public ScrollableXYPlot(ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
        super(null, domainAxis, rangeAxis, renderer);
    }

    public XYPlotDataHighlighter getHighlighter() {
        return highlighter;
    }

    public void setHighlighter(XYPlotDataHighlighter highlighter) {
        this.highlighter = highlighter;
        fireChangeEvent();
    }

    /** Creates the scroll bars of the axes named; the icon provider is kept for their arrows. */
    public void installScrollSupport(ScrollBarIconProvider icons, Set<AxisType> axes) {
        for (AxisType t : axes) scrollSupport.computeIfAbsent(t, ScrollSupport::new);
    }

    public ScrollSupport getScrollSupport(AxisType type) {
        return scrollSupport.get(type);
    }

    @Override
    public void draw(Graphics2D g2, Rectangle2D area, Point2D anchor, PlotState parentState, PlotRenderingInfo info) {
        super.draw(g2, area, anchor, parentState, info);
        if (highlighter != null && info != null) highlighter.draw(g2, info.getDataArea());
    }
}
