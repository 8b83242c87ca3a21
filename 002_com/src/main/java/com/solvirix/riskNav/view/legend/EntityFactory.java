/*
 * Callback that builds a JFreeChart ChartEntity covering a given rectangular area.
 */
package com.solvirix.riskNav.view.legend;

import java.awt.geom.Rectangle2D;

import org.jfree.chart.entity.ChartEntity;

public interface EntityFactory {
    ChartEntity createEntity(Rectangle2D area);
}
