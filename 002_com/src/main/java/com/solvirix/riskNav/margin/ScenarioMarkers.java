package com.solvirix.riskNav.margin;

import java.awt.Color;
import java.awt.Stroke;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;

/**
 * A container of scenario markers.
 */
/* package */ class ScenarioMarkers {
    protected final String name;
    private ValueMarker upperMarkerB, upperMarkerA, lowerMarkerB, lowerMarkerA;
    /**
     * True while all four markers are on the plot. This keeps add and remove idempotent, so
     * repeated calls neither duplicate nor fail.
     */
    private transient boolean visible = false;

    /**
     * Constructs a new ScenarioMarkers instance.
     * @param name the name of the scenario group.
     * @param model the model that controls the current domain.
     * @param plotColor the plot color to assign to these markers.
     */
    public ScenarioMarkers(String name, MarginModel model, Color plotColor) {
        this.name = name;
        Stroke thinStroke, thickStroke;
        thinStroke = MarginPlot.getThinSolidStroke();
        thickStroke = MarginPlot.getThickSolidStroke();
        // The A markers are the up side and the B markers are the down side. Upper markers are
        // solid and mark the shocked price; lower markers are dotted and mark the extreme price.
        upperMarkerA = new SelectableMarker(Double.NaN, plotColor, thinStroke, plotColor, thickStroke, model);
        upperMarkerB = new SelectableMarker(Double.NaN, plotColor, thinStroke, plotColor, thickStroke, model);
        thinStroke = MarginPlot.getThinDottedStroke();
        thickStroke = MarginPlot.getThickDottedStroke();
        lowerMarkerA = new SelectableMarker(Double.NaN, plotColor, thinStroke, plotColor, thickStroke, model);
        lowerMarkerB = new SelectableMarker(Double.NaN, plotColor, thinStroke, plotColor, thickStroke, model);
    }

    /**
     * Add markers to the provided {@link XYPlot}.
     * @param plot the plot to which the markers will be added.
     */
    private void addMarkers(XYPlot plot) {
        // Guards against adding the same marker to the plot twice when updateMarkers shows an
        // already visible group.
        if (visible) return;
        visible = true;
        plot.addDomainMarker(upperMarkerA, Layer.BACKGROUND);
        plot.addDomainMarker(upperMarkerB, Layer.BACKGROUND);
        plot.addDomainMarker(lowerMarkerA, Layer.BACKGROUND);
        plot.addDomainMarker(lowerMarkerB, Layer.BACKGROUND);
    }

    /**
     * Remove markers from a {@link XYPlot}.
     * @param plot the plot from which the markers will be removed.
     */
    private void removeMarkers(XYPlot plot) {
        // Only removes the markers that addMarkers put on the plot; calling this when hidden does
        // nothing.
        if (visible) {
            visible = false;
            plot.removeDomainMarker(upperMarkerA, Layer.BACKGROUND);
            plot.removeDomainMarker(upperMarkerB, Layer.BACKGROUND);
            plot.removeDomainMarker(lowerMarkerA, Layer.BACKGROUND);
            plot.removeDomainMarker(lowerMarkerB, Layer.BACKGROUND);
        }
    }

    /**
     * Get a string representation of the instance.
     * @return the string representation.
     */
    @Override
    public String toString() {
        // The prefix spelling is kept exactly as written here; a NaN value means the marker is
        // currently parked.
        return "ScrenarioMarkers " + name
                + " | " + upperMarkerA.getValue()
                + " | " + upperMarkerB.getValue()
                + " | " + lowerMarkerA.getValue()
                + " | " + lowerMarkerB.getValue();
    }

    /**
     * Hide markers from a {@link XYPlot}.
     * @param markers the <code>ScenarioMarkers</code> instance whose markers will be hidden.
     * @param plot the plot from which the markers will be hidden.
     */
    static void hideMarkers(ScenarioMarkers markers, XYPlot plot) {
        // Static accessors let MarginPlot drive visibility while the add and remove methods stay
        // private.
        markers.removeMarkers(plot);
    }

    /**
     * Show markers in a {@link XYPlot}.
     * @param markers the <code>ScenarioMarkers</code> instance whose markers will be shown.
     * @param plot the plot in which the markers will be shown.
     */
    static void showMarkers(ScenarioMarkers markers, XYPlot plot) {
        markers.addMarkers(plot);
    }

    /**
     * The upper-most down marker for this scenario.
     * @return the upper-most down marker.
     */
    static ValueMarker getUpperMarkerB(ScenarioMarkers markers) {
        return markers.upperMarkerB;
    }

    /**
     * The lower-most down marker for this scenario.
     * @return the lower-most down marker.
     */
    static ValueMarker getLowerMarkerB(ScenarioMarkers markers) {
        return markers.lowerMarkerB;
    }

    /**
     * The upper-most up marker for this scenario.
     * @return the upper-most up marker.
     */
    static ValueMarker getUpperMarkerA(ScenarioMarkers markers) {
        return markers.upperMarkerA;
    }

    /**
     * The lower-most up marker for this scenario.
     * @return the lower-most up marker.
     */
    static ValueMarker getLowerMarkerA(ScenarioMarkers markers) {
        return markers.lowerMarkerA;
    }
}
