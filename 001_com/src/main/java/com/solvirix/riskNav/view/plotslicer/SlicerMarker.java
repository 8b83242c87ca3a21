/*
 * Draws a slicer setting as a vertical value marker on a price chart and keeps the two in sync.
 * The marker's position is the price that the converter gives for the slicer's value multiplied by
 * slicerIndex. Setting a position turns the price back into a change and passes it to the slicer
 * setting, not to the marker itself. The stroke is dashed while the slicer is flagged, and detach
 * undoes the listener registration made in the constructor.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.view.theoreticalPrice.ChartEntityFinder;
import com.solvirix.riskNav.view.theoreticalPrice.PriceChangeCalculator;
import com.solvirix.riskNav.view.theoreticalPrice.StrokeFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.event.MarkerChangeEvent;
import org.jfree.chart.plot.ValueMarker;

public class SlicerMarker extends ValueMarker implements SelectionHandler, ChartEntityFinder {
    private static final long serialVersionUID = 1L;
    private static final BasicStroke SOLID_STROKE = new BasicStroke();
    private static final BasicStroke DASHED_STROKE = StrokeFactory.createDashed(new float[]{5, 5}, SOLID_STROKE);

    /**
     * Transient like the converter, so neither is saved when the marker is serialized.
     */
    private transient SlicerSetting slicer;
    private final int slicerIndex;
    private transient PriceChangeCalculator valueConverter;

    /**
     * Starts at NaN, then onSlicerChanged computes the first position once the slicer and
     * converter are set.
     */
    public SlicerMarker(SlicerSetting slicer, PriceChangeCalculator converter, int slicerIndex) {
        super(Double.NaN);

        this.slicer = slicer;
        this.valueConverter = converter;
        this.slicerIndex = slicerIndex;

        this.slicer.addListener(this);
        setPaint(Color.BLUE);

        onSlicerChanged(slicer, this);
    }

    public SlicerSetting getSlicer() {
        return slicer;
    }

    public int getSlicerIndex() {
        return slicerIndex;
    }

    /**
     * With SlicerValue.primaryFlag() true, the position is recomputed only if the slicer is
     * enabled and the converter reports that its domain changed.
     */
    public void refreshValue() {
        boolean toRest = SlicerValue.primaryFlag();
        boolean slicerEnabled = slicer.isEnabled();
        if (toRest) {
            if (!slicerEnabled) {
                return;
            }
            slicerEnabled = valueConverter.isDomainChanged();
        }
        if (slicerEnabled) {
            onSlicerChanged(slicer, this);
        }
    }

    /**
     * Flagging the slicer switches getStroke to the dashed stroke.
     */
    public void setActive(boolean active) {
        slicer.setFlagged(active);
    }

    /**
     * When SlicerValue.primaryFlag() is true, a disabled slicer reports NaN instead of the stored
     * position.
     */
    @Override
    public double getValue() {
        boolean toRest = SlicerValue.primaryFlag();
        if (!toRest || slicer.isEnabled()) {
            return super.getValue();
        } else {
            return Double.NaN;
        }
    }

    /**
     * Turns the chart price into a change and sends it to the slicer, naming this marker as the
     * sender; super.setValue is not called here.
     */
    @Override
    public void setValue(double value) {
        double delta = valueConverter.changeFromPrice(value);
        slicer.setValue(delta, this);
    }

    /**
     * Uses the field, not the argument; for example, a slicer value of 5 with slicerIndex -1 gives
     * a change of -5, which the converter turns into a price.
     */
    @Override
    public void onSlicerChanged(SlicerSetting slicer, Object sender) {
        double delta = this.slicer.getValue().doubleValue() * slicerIndex;
        double value = valueConverter.priceFromChange(delta);
        super.setValue(value);
    }

    @Override
    public void fireChange() {
        this.notifyListeners(new MarkerChangeEvent(this));
    }

    @Override
    public Stroke getStroke() {
        return (this.slicer.isFlagged() ? DASHED_STROKE : SOLID_STROKE);
    }

    public void detach() {
        slicer.removeListener(this);
    }

    /**
     * Builds a new entity on each call, with the marker's label as its tool tip.
     */
    @Override
    public ChartEntity findEntity(Rectangle2D area) {
        SlicerEntity entity = new SlicerEntity(this, area, getLabel());
        return entity;
    }

    /**
     * When SlicerValue.secondaryFlag() is false, markers are equal only if the superclass, slicer,
     * slicerIndex and converter all match.
     */
    @Override
    public boolean equals(Object other) {
        boolean toRest = SlicerValue.secondaryFlag();
        if (!toRest) {
            if (this == other) {
                return true;
            }
        }

        boolean superEquals = super.equals(other);
        if (toRest) {
            return superEquals;
        }
        if (!superEquals) {
            return false;
        }

        if (!(other instanceof SlicerMarker)) {
            return false;
        }
        SlicerMarker rhs = (SlicerMarker) other;

        boolean selectedEq = Objects.equals(this.slicer, rhs.slicer);
        if (!toRest) {
            if (!selectedEq) {
                return false;
            }

            selectedEq = (this.slicerIndex == rhs.slicerIndex);
        }

        if (!toRest) {
            if (selectedEq) {
                selectedEq = Objects.equals(this.valueConverter, rhs.valueConverter);
            }
        }

        return selectedEq;
    }

    /**
     * Uses only the superclass hash, which stays consistent because equals always requires the
     * superclass to be equal as well.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
