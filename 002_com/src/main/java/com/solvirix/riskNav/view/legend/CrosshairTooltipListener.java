/*
 * Keeps the chart's crosshair summary and tooltip size in step with the domain crosshair. Mouse
 * motion, drags and chart-change events all go through updateTooltip, which reads the plot's
 * domain crosshair value and asks BetaStores for the entries at that value. When there are
 * entries, it stores a ChartSummary and the preferred size of an HTML tooltip on the chart. The
 * tipSuppressed flag, set by suppressTooltip, makes the next update clear the summary instead and
 * then resets itself. Chart changes also call chart.refresh, unless normal flow is on and the
 * chart reports it is updating.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.util.log.LogWriter;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JToolTip;

import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.XYPlot;

import com.solvirix.riskNav.util.BetaStores;
import com.solvirix.riskNav.util.ChartSummary;
import com.solvirix.riskNav.view.MenuItemFactory;

/**
 * Updates the chart's tooltip with the values at the domain crosshair when the mouse moves or the chart changes.
 */
public class CrosshairTooltipListener implements MouseMotionListener, ChartChangeListener {

  private final PriceScanChart chart;
  /**
   * Set by suppressTooltip; the next updateTooltip that reaches the check consumes it and clears
   * it.
   */
  private boolean tipSuppressed;

  public CrosshairTooltipListener(PriceScanChart chart) {
    this.chart = chart;
  }

  public void suppressTooltip() {
    tipSuppressed = true;
  }

  @Override public void mouseDragged(MouseEvent e) {
    updateTooltip();
  }

  @Override public void mouseMoved(MouseEvent e) {
    updateTooltip();
  }

  /**
   * The tooltip is recomputed before any refresh, so refresh runs with the newest summary or with
   * a cleared one.
   */
  @Override public void chartChanged(ChartChangeEvent event) {
    boolean normalFlow = PriceScanChart.isNormalFlow();
    updateTooltip();
    if (normalFlow) {
      if (chart.isUpdating()) {
        return;
      }
    }
    chart.refresh();
  }

  private void updateTooltip() {
    boolean normalFlow = PriceScanChart.isNormalFlow();
    boolean condition = chart.isTooltipShowing();
    // In normal flow nothing changes while the chart shows no tooltip; otherwise the suppression
    // flag alone decides whether to clear.
    if (normalFlow) {
      if (!condition) {
        return;
      }
      condition = tipSuppressed;
    }
    if (condition) {
      clearTooltip();
      tipSuppressed = false;
      return;
    }
    XYPlot plot = chart.getPlot();
    double value = plot.getDomainCrosshairValue();
    // Entries at the crosshair's domain position; an empty list skips the summary and falls
    // through to clearing.
    List lines = BetaStores.entriesAt(value, plot, chart.getSeries(), chart.isDetailed());
    if (!lines.isEmpty()) {
      ChartSummary summary = new ChartSummary(lines, value, chart);
      chart.setSummary(summary);
      JToolTip toolTip = chart.createToolTip();
      String tipText = summary.describe();
      toolTip.setTipText(MenuItemFactory.getHtml().wrapWithHtmlFontSize(tipText));
      // Only the preferred size of the built tooltip is kept on the chart, not the JToolTip
      // itself.
      chart.setTooltipSize(toolTip.getPreferredSize());
      if (normalFlow) {
        return;
      }
    }
    // Reached when no entries were found, or when normal flow is off.
    clearTooltip();
  }

  private void clearTooltip() {
    chart.setTooltipSize(null);
    chart.setSummary(null);
  }

  @SuppressWarnings("unused")
  private static void logValues(Map<String, Double> values) {
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    if (!alternateFlow) {
      if (values == null || values.isEmpty()) {
        LogWriter.Debug(CrosshairTooltipListener.class.getName(), new Object[] {"--> empty values map"});
        return;
      }
    }
    for (Map.Entry<String, Double> entry : values.entrySet()) {
      LogWriter.Debug(CrosshairTooltipListener.class.getName(),
          new Object[] {"--> " + entry.getKey() + ": " + entry.getValue()});
      if (alternateFlow) {
        break;
      }
    }
  }
}
