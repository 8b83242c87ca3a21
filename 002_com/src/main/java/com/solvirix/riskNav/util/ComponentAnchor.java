/*
 * Popup anchor for a fixed component that works out where the container's bottom-left corner lies
 * in the component's coordinates. attach stores the container supplier and clears the cached
 * point. getAnchorPoint computes the point lazily and reuses it until the next attach.
 */
package com.solvirix.riskNav.util;

import java.awt.Point;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class ComponentAnchor implements PopupAnchor
{
	final JComponent component;

	private transient Point cachedPoint;
	private transient Supplier<JComponent> containerSupplier;

	ComponentAnchor(JComponent component)
	{
		this.component = component;
		cachedPoint = null;
	}

	@Override public JComponent attach(Supplier<JComponent> containerSupplier)
	{
		this.containerSupplier = containerSupplier;
		cachedPoint = null;
		return component;
	}

	@Override public Point getAnchorPoint()
	{
		if(AppLog.guard() == null)
		{
			if(cachedPoint == null)
			{
				// Example: with no supplier attached the point is (0, 120). A container 30 pixels
				// high gives (0, 30), converted into the component's coordinate space.
				JComponent container = containerSupplier == null ? null : containerSupplier.get();
				cachedPoint = containerSupplier == null
						? new Point(0, 120)
						: SwingUtilities.convertPoint(container, new Point(0, container.getHeight()), component);
			}
			return cachedPoint;
		}
		return cachedPoint;
	}
}
