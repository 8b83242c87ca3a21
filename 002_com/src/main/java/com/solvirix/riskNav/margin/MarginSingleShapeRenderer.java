/*
 * Draws every series with the one constructor shape and lines always on, ignoring the series
 * index; while a key is present and the chart's state is disabled, selected items use
 * MarginChart.EMPTY_SHAPE.
 */
package com.solvirix.riskNav.margin;

import java.awt.Shape;

class MarginSingleShapeRenderer extends LineEntityRenderer {
  final Shape shape;
  final MarginChart chart;

  MarginSingleShapeRenderer(MarginChart chart, Shape shape) {
    super(null);
    this.chart = chart;
    this.shape = shape;
  }

  @Override
  protected Shape getSelectedItemShape(int row, int column) {
    if (ScenarioKey.getKey() != null && !MarginChart.getState(chart).isEnabled()) {
      return MarginChart.EMPTY_SHAPE;
    }
    return super.getSelectedItemShape(row, column);
  }

  @Override
  public Shape getSeriesShape(int i) {
    return shape;
  }

  @Override
  public Boolean getSeriesLinesVisible(int i) {
    return Boolean.TRUE;
  }
}
