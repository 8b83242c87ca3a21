/*
 * Chart entity for a slicer marker's hit shape: it carries the tooltip text and a link back to its
 * SlicerMarker, and through CursorProvider supplies the east-west resize cursor for that area.
 */
package com.solvirix.riskNav.view.plotslicer;

import java.awt.Cursor;
import java.awt.Shape;

import org.jfree.chart.entity.ChartEntity;

import com.solvirix.riskNav.view.legend.CursorProvider;

public class SlicerChartEntity extends ChartEntity implements CursorProvider {
    final SlicerMarker owner;

    public SlicerChartEntity(SlicerMarker owner, Shape shape, String toolTipText) {
        super(shape, toolTipText);
        this.owner = owner;
    }

    public SlicerMarker getOwner() {
        return this.owner;
    }

    @Override
    public Cursor provideCursor() {
        return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    }
}
