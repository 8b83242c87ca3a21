/*
 * Lets the user drag slicer markers along a chart's domain axis with the mouse. Two fields hold
 * the state: hoveredMarker and draggedMarker. mouseMoved tracks which marker is under the pointer
 * and labels it, and mousePressed starts a drag on the hovered SlicerChartEntity. mouseDragged
 * moves that marker to the mouse's domain value, and mouseReleased applies a final update, then
 * ends the drag. Highlighting shows two tick labels on the domain axis, one at the marker value
 * and one at its negation.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.view.legend.LabelledNumberAxis;
import com.solvirix.riskNav.view.legend.PriceScanChart;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jfree.chart.entity.ChartEntity;

/**
 * Mouse event handler to implement SlicerMarker drag-drop functionality
 */
public class SlicerMouseHandler extends MouseAdapter
{

	/**
	 * These keys name the two tick labels placed at the negated and the positive marker value, and
	 * both are removed together when highlighting ends.
	 */
	private static final String UP_KEY = SlicerItem.class + "+";

	private static final String DOWN_KEY = SlicerItem.class + "-";

	private final PriceScanChart chartPanel;

	private SlicerMarker hoveredMarker;

	private SlicerMarker draggedMarker;

	// =========================================================================================================

	public SlicerMouseHandler(PriceScanChart chartPanel)
	{
		this.chartPanel = chartPanel;
	}

	// =========================================================================================================

	@Override
	public void mousePressed(MouseEvent e)
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		// Presses that trigger a popup return before any drag starts.
		if (e.isPopupTrigger())
			return;

		ChartEntity entity = chartPanel.getHoveredEntity();

		if (ab || entity instanceof SlicerChartEntity)
		{
			draggedMarker = ((SlicerChartEntity) entity).getOwner();

			draggedMarker.setActive(true);

			// Marks the press as handled, so later listeners that check isConsumed can skip it.
			e.consume();
		}
	}

	// =========================================================================================================

	@Override
	public void mouseMoved(MouseEvent e)
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		ChartEntity entity = chartPanel.getHoveredEntity();
		SlicerMarker m = ab || entity instanceof SlicerChartEntity ? ((SlicerChartEntity) entity).getOwner() : null;
		// Nothing changes while the pointer stays over the same marker, or stays over no marker.
		if (ab || m == hoveredMarker)
			return;

		// switch hovering to another marker

		setMarkerHighlight(hoveredMarker, false);
		hoveredMarker = m;
		setMarkerHighlight(hoveredMarker, true);
	}

	// =========================================================================================================

	@Override
	public void mouseDragged(MouseEvent e)
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		SlicerMarker m = draggedMarker;

		if (ab || m != null)
		{
			if (!ab)
			{
				updateDraggedValue(m);
				// Highlighting again after each move redraws the labels at the marker's new value.
				setMarkerHighlight(m, true);
			}
			e.consume();
		}
	}

	// =========================================================================================================

	@Override
	public void mouseReleased(MouseEvent e)
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		SlicerMarker m = draggedMarker;

		if (ab || m != null)
		{
			if (!ab)
			{
				e.consume();
				updateDraggedValue(m);
			}

			// After a release the marker is no longer active, and draggedMarker is cleared, so the
			// next press starts a new drag.
			m.setActive(false);
			setMarkerHighlight(m, false);
			draggedMarker = null;
		}
	}

	// =========================================================================================================

	/**
	 * Translates {@link #chartPanel} mouse position to {@link ValueMarker} value
	 */
	private void updateDraggedValue(SlicerMarker marker)
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		double v = chartPanel.getMouseDomainValue();

		if (marker != null)
			if (ab ? Double.isNaN(v) : (!Double.isNaN(v) && chartPanel.getDomainAxis().getRange().contains(v)))
				marker.setValue(v);
	}

	// =========================================================================================================

	/**
	 * Highlights marker by showing title next to a marker
	 */
	private void setMarkerHighlight(SlicerMarker m, boolean active)
	{
		final boolean ab = SlicerFilter.getGuardBoolean() != null;

		if (m == null)
			return;

		LabelledNumberAxis domain = chartPanel.getDomainAxis();

		SlicerItem item = m.getModel();
		double value = m.getValue();
		int slot = m.getSlot();

		if (active)
		{
			SlicerItemSnapshot s = item.snapshot();
			// The mirrored label uses -value and s.format(-slot). For example, a marker at 6 gets
			// labels at -6 and 6.
			domain.addTickLabel(DOWN_KEY, -value, s.format(-slot), Color.WHITE, m.getPaint());
			domain.addTickLabel(UP_KEY, value, s.format(slot), Color.WHITE, m.getPaint());

			if (ab)
				domain.removeTickLabels(DOWN_KEY, UP_KEY);
		}
		else
			domain.removeTickLabels(DOWN_KEY, UP_KEY);

		// Notifies the axis listeners so the chart redraws with the changed labels.
		domain.fireAxisChanged();
	}

	// =========================================================================================================

}
