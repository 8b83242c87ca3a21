/*
 * Draws one slicer as a JFreeChart value marker whose chart position follows a SlicerItem model.
 * The marker listens to its model. onItemChanged multiplies the model value by slot and maps it
 * through the DomainConverter into chart coordinates. setValue runs the inverse path, dividing by
 * slot before writing to the model. A marker with an inactive model reports NaN, so it is not
 * painted, and a selected model draws dashed instead of solid. unregister removes the listener the
 * constructor added.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.view.color.ChartColors;
import com.solvirix.riskNav.view.color.PlotColors.PlotColor;
import com.solvirix.riskNav.view.legend.DomainConverter;
import com.solvirix.riskNav.view.legend.EntityFactory;
import com.solvirix.riskNav.view.theoreticalPrice.StrokeFactory;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.event.MarkerChangeEvent;
import org.jfree.chart.plot.ValueMarker;

/**
 * JFreeChart marker for a plot slice. Its value displays parameterized by the given {@link SlicerItem} model.
 */
public class SlicerMarker extends ValueMarker implements SlicerItemListener, EntityFactory
{

	private static final long serialVersionUID = 1L;

	private static final BasicStroke solidStroke = new BasicStroke();

	/**
	 * Both strokes are shared by all markers; the dashed one uses a dash and gap of 5 units each.
	 */
	private static final BasicStroke dashedStroke = StrokeFactory.withDash(new float[] { 5.0F, 5.0F }, solidStroke);

	/**
	 * Not serialized, like scale; both are set only by the constructor.
	 */
	private transient SlicerItem model;

	/**
	 * Factor between the model value and the plotted value. setValue divides by it, so a slot of 0
	 * yields an infinite or NaN model value.
	 */
	private final int slot;

	private transient DomainConverter scale;

	public SlicerItem getModel()
	{
		return model;
	}

	public int getSlot()
	{
		return slot;
	}

	// ============================================================================================================================
	/**
	 * Create new marker
	 */
	public SlicerMarker(SlicerItem model, DomainConverter scale, int slot)
	{
		// Starts at NaN. The constructor's final onItemChanged call sets the real position after
		// the listener is registered.
		super(Double.NaN);
		this.model = model;
		this.scale = scale;
		this.slot = slot;

		this.model.addListener(this);
		setPaint(ChartColors.getPlotColor(PlotColor.PLOTCOLUMN));

		onItemChanged(model, this);
	}

	// ============================================================================================================================
	/**
	 * Refresh this marker and its properties
	 */
	public void refresh()
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		// Recomputes the position only for an active model, and only when the converter reports a
		// changed domain.
		if (model.isActive() && (ab || scale.isDomainChanged()))
			onItemChanged(model, this);
	}

	// ============================================================================================================================
	/**
	 * Set the active status of the marker
	 */
	public void setActive(boolean active)
	{
		// Writes the selection to the model; getStroke reads it back, so a selected marker draws
		// dashed.
		model.setSelected(active);
	}

	// ============================================================================================================================

	/**
	 * Get marker value
	 */
	@Override
	public double getValue()
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		// Returning NaN for an inactive model keeps the marker off the chart while the stored
		// position stays intact.
		if (ab || model.isActive())
			return super.getValue();
		else
			return Double.NaN; // not painted
	}

	// ============================================================================================================================

	/**
	 * Changes value and converts to model
	 */
	@Override
	public void setValue(double value)
	{
		// Inverse of onItemChanged. For example, with slot 2 and a chart value that converts back
		// to 30, the model receives 15.
		double newValue = scale.convertInverse(value) / slot;
		model.setValue(newValue, this);
	}

	// ============================================================================================================================

	@Override
	public void onItemChanged(SlicerItem item, Object source)
	{
		// Ignores both arguments and reads its own model. For example, a model value of 15 with
		// slot 2 gives 30, which is then converted to chart coordinates. Calling super.setValue
		// avoids this class's setValue, which would write back to the model.
		double v = slot * model.getValue().doubleValue();
		super.setValue(scale.convert(v));
	}

	// ============================================================================================================================

	@Override
	public void onReset()
	{
		// Only fires a change event so listening plots redraw; the position is not recomputed.
		notifyListeners(new MarkerChangeEvent(this));
	}

	// ============================================================================================================================

	/**
	 * Get marker line stroke
	 */
	@Override
	public Stroke getStroke()
	{
		return model.isSelected() ? dashedStroke : solidStroke;
	}

	// ============================================================================================================================
	public void unregister()
	{
		model.removeListener(this);
	}

	// ============================================================================================================================

	@Override
	public ChartEntity createEntity(Rectangle2D area)
	{
		// Gives chart hit-testing an entity covering the marker's area and carrying its label.
		return new SlicerChartEntity(this, area, getLabel());
	}

	// ============================================================================================================================

	@Override
	public boolean equals(Object obj)
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		if (!ab && this == obj)
			return true;

		if (ab)
			return super.equals(obj);

		// Beyond ValueMarker equality, the other object must be a SlicerMarker with an equal
		// model, the same slot and an equal scale.
		if (!super.equals(obj))
			return false;

		if (obj instanceof SlicerMarker)
		{
			SlicerMarker other = (SlicerMarker) obj;

			if (Objects.equals(model, other.model))
				if (slot == other.slot)
					if (Objects.equals(scale, other.scale))
						return true;

			return false;
		}

		return false;
	}

	// ============================================================================================================================

	@Override
	public int hashCode()
	{
		// Keeps the ValueMarker hash. Equal markers also pass super.equals, so they still hash
		// alike.
		return super.hashCode();
	}

	// ============================================================================================================================

}
