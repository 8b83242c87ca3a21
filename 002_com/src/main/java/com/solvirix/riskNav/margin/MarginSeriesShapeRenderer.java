/*
 * Draws chart series with lines, giving series 0 to 3 the four constructor shapes while
 * ScenarioKey.getKey() returns a key, and deferring to LineEntityRenderer otherwise. While a key
 * is present and the chart's state is disabled, selected items are drawn as
 * MarginChart.EMPTY_SHAPE instead.
 */
package com.solvirix.riskNav.margin;

import java.awt.Shape;

class MarginSeriesShapeRenderer extends LineEntityRenderer {
  final Shape firstShape;
  final Shape secondShape;
  final Shape thirdShape;
  final Shape fourthShape;
  final MarginChart chart;

  MarginSeriesShapeRenderer(MarginChart chart, Shape firstShape, Shape secondShape, Shape thirdShape,
                                   Shape fourthShape) {
    super(null);
    this.chart = chart;
    this.firstShape = firstShape;
    this.secondShape = secondShape;
    this.thirdShape = thirdShape;
    this.fourthShape = fourthShape;
  }

  @Override
  protected Shape getSelectedItemShape(int row, int column) {
    // Both conditions must hold: with no key, selection drawing is left to the superclass whatever
    // the state, and a present key hides selections only while the state is disabled.
    if (ScenarioKey.getKey() != null && !MarginChart.getState(chart).isEnabled()) {
      return MarginChart.EMPTY_SHAPE;
    }
    return super.getSelectedItemShape(row, column);
  }

  @Override
  public Shape getSeriesShape(int i) {
    String key = ScenarioKey.getKey();
    // The four fixed series use their own shapes only while a key is present
    switch (i) {
      case 0:
        return (key != null) ? firstShape : super.getSeriesShape(i);
      case 1:
        return (key != null) ? secondShape : super.getSeriesShape(i);
      case 2:
        return (key != null) ? thirdShape : super.getSeriesShape(i);
      case 3:
        return (key != null) ? fourthShape : super.getSeriesShape(i);
      default:
        return super.getSeriesShape(i);
    }
  }

  @Override
  public Boolean getSeriesLinesVisible(int i) {
    // Lines for series 0 to 3 are forced on whether or not a key is present, unlike their shapes,
    // which switch with the key.
    switch (i) {
      case 0:
      case 1:
      case 2:
      case 3:
        return Boolean.TRUE;
      default:
        return super.getSeriesLinesVisible(i);
    }
  }
}
