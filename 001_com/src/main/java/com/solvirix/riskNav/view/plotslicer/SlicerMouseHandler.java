/*
 * Lets the mouse drag slicer markers on a chart view. A press on a slicer entity starts a drag and
 * flags the marker as active; each drag event moves it to the mouse value, and release makes a
 * final move and ends the drag. Moving the mouse without a drag moves the highlight from the
 * previously hovered marker to the newly hovered one. A highlight adds a pair of ticks on the tick
 * axis at minus and plus the marker value, and removing the highlight deletes them.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.view.theoreticalPrice.ChartView;
import com.solvirix.riskNav.view.theoreticalPrice.LabeledNumberAxis;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jfree.chart.entity.ChartEntity;

public class SlicerMouseHandler extends MouseAdapter {
    /**
     * Both tick keys come from the class text plus a sign, so each highlight replaces and removes
     * the same two ticks.
     */
    private static final String MOUSE_PLUS_KEY = SlicerItem.class + "+";
    private static final String MOUSE_MINUS_KEY = SlicerItem.class + "-";

    private final ChartView view;
    private SlicerMarker hovered;
    /**
     * Not null only between a press on a slicer and the matching release.
     */
    private SlicerMarker dragged;

    public SlicerMouseHandler(ChartView view) {
        this.view = view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        boolean toRest = SlicerValue.secondaryFlag();
        // Popup trigger presses are left to the context menu handling and do not start a drag.
        if (e.isPopupTrigger()) { return; }

        ChartEntity potentialSlicer = view.getEntityUnderMouse();
        if (!toRest) {
            if (!(potentialSlicer instanceof SlicerChartEntity)) { return; }
        }

        dragged = ((SlicerChartEntity) potentialSlicer).getOwner();
        dragged.setActive(true);
        // Consumed so other mouse listeners do not also act on this press.
        e.consume();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        boolean toRest = SlicerValue.secondaryFlag();
        ChartEntity potentialSlicer = view.getEntityUnderMouse();
        SlicerMarker entered;
        if (!(potentialSlicer instanceof SlicerChartEntity) && !toRest) {
            entered = null;
        } else {
            entered = ((SlicerChartEntity) potentialSlicer).getOwner();
        }
        if (!toRest) {
            // Nothing changes when the pointer stays over the same marker, or stays away from
            // every marker.
            if (entered == hovered) { return; }
            highlight(hovered, false);
            hovered = entered;
            highlight(hovered, true);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        boolean toRest = SlicerValue.secondaryFlag();
        if (!toRest) {
            if (dragged == null) { return; }
            updateSlicerValue(dragged);
            // Highlighting again after the move rebuilds the ticks at the marker's new value.
            highlight(dragged, true);
        }
        e.consume();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        boolean toRest = SlicerValue.secondaryFlag();
        if (!toRest) {
            if (dragged == null) { return; }
            e.consume();
            updateSlicerValue(dragged);
        }
        dragged.setActive(false);

        highlight(dragged, false);
        dragged = null;
    }

    /**
     * Ignores a NaN mouse value; with SlicerValue.primaryFlag() true, it also ignores values
     * outside the tick axis range, so a drag past the edge leaves the marker at its last position.
     */
    private void updateSlicerValue(SlicerMarker tracked) {
        boolean toRest = SlicerValue.primaryFlag();
        double newValue = view.getMouseValue();
        if (tracked != null) {
            boolean visibleValue = Double.isNaN(newValue);
            if (toRest) {
                if (visibleValue) {
                    return;
                }
                visibleValue = view.getTickAxis().getRange().contains(newValue);
            }
            if (visibleValue) {
                tracked.setValue(newValue);
            }
        }
    }

    /**
     * A null marker does nothing; in either case axis.fireChange is called so the axis redraws.
     */
    private void highlight(SlicerMarker marker, boolean marked) {
        boolean toRest = SlicerValue.primaryFlag();
        LabeledNumberAxis axis;
        if (marker == null) {
            return;
        }

        axis = view.getTickAxis();

        SlicerItemSnapshot snapshot;
        if (marked) {
            snapshot = marker.getModel().snapshot();
            // The ticks are labelled from the model snapshot's format of the slot, drawn in white
            // on the marker's paint.
            axis.addTick(MOUSE_MINUS_KEY, -marker.getValue(), snapshot.format(-marker.getSlot()), Color.WHITE, marker.getPaint());
            axis.addTick(MOUSE_PLUS_KEY, marker.getValue(), snapshot.format(marker.getSlot()), Color.WHITE, marker.getPaint());
            if (!toRest) {
                axis.removeTicks(MOUSE_MINUS_KEY, MOUSE_PLUS_KEY);
            }
        } else {
            axis.removeTicks(MOUSE_MINUS_KEY, MOUSE_PLUS_KEY);
        }
        axis.fireChange();
    }
}
