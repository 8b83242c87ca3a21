/*
 * Marks a slicer marker's hit area on the chart, keeps a reference to the owning marker so it can
 * be found from the entity, and asks for an east-west resize cursor while the pointer is over it.
 */
package com.solvirix.riskNav.view.plotslicer;

import java.awt.Cursor;
import java.awt.Shape;

import org.jfree.chart.entity.ChartEntity;

import com.solvirix.riskNav.view.theoreticalPrice.CursorProvider;

public class SlicerEntity extends ChartEntity implements CursorProvider {
    final SlicerMarker marker;

    public SlicerEntity(SlicerMarker parent, Shape area, String toolTipText) {
        super(area, toolTipText);
        this.marker = parent;
    }

    public SlicerMarker getMarker() {
        return marker;
    }

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    }
}
