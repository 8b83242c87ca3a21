package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.geom.Rectangle2D;

import org.jfree.chart.entity.ChartEntity;

/** A marker that supplies the chart entity (hot spot) for the area it is drawn in. */
public interface ChartEntityFinder {
    /**
     * Called with the area the marker was drawn in.
     */
    ChartEntity findEntity(Rectangle2D area);
}
