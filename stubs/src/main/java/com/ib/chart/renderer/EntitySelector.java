// Stand-in for the host's toolkit (com.ib.chart, charts drawn through JFreeChart 1.0.19): selects the series or marker the user clicks in a chart. Not the host's code.
package com.ib.chart.renderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class EntitySelector extends MouseAdapter implements ChartMouseListener {
    private final ChartPanel panel;

    public EntitySelector(ChartPanel panel) {
        this.panel = panel;
    }

    /** A click on a series line selects that series in its renderer; elsewhere, clears the selection. */
    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
        if (!(event.getChart().getPlot() instanceof XYPlot)) return;
        XYPlot plot = (XYPlot) event.getChart().getPlot();
        ChartEntity entity = event.getEntity();
        for (int i = 0; i < plot.getRendererCount(); i++) {
            XYItemRenderer r = plot.getRenderer(i);
            if (r instanceof SelectedXYLineAndShapeRenderer) {
                int series = entity instanceof XYItemEntity && plot.getDataset(i) == ((XYItemEntity) entity).getDataset()
                        ? ((XYItemEntity) entity).getSeriesIndex() : -1;
                ((SelectedXYLineAndShapeRenderer) r).setSelectedSeries(series);
            }
        }
    }

    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    /** A click near a selectable domain marker toggles its selection. */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (!(panel.getChart().getPlot() instanceof XYPlot)) return;
        XYPlot plot = (XYPlot) panel.getChart().getPlot();
        Rectangle2D area = panel.getScreenDataArea();
        if (area == null || area.isEmpty() || plot.getDomainMarkers(org.jfree.ui.Layer.FOREGROUND) == null) return;
        for (Object o : plot.getDomainMarkers(org.jfree.ui.Layer.FOREGROUND)) {
            if (!(o instanceof SelectableValueMarker)) continue;
            SelectableValueMarker m = (SelectableValueMarker) o;
            double x = plot.getDomainAxis().valueToJava2D(m.getValue(), area, plot.getDomainAxisEdge());
            if (Math.abs(x - e.getX()) <= 3) m.setSelected(!m.isSelected());
        }
    }

}
