/*
 * Supplies the component a popup attaches to and the point where the popup appears. of wraps a
 * fixed component. supplierAnchor returns the supplied container itself and keeps the default (0,
 * 0) point.
 */
package com.solvirix.riskNav.util;

import java.awt.Point;
import java.util.function.Supplier;

import javax.swing.JComponent;

public interface PopupAnchor
{
	default Point getAnchorPoint()
	{
		return new Point(0, 0);
	}

	JComponent attach(Supplier<JComponent> containerSupplier);

	static PopupAnchor of(JComponent component)
	{
		return new ComponentAnchor(component);
	}

	static PopupAnchor supplierAnchor()
	{
		return PopupAnchor::resolve;
	}

	private static JComponent resolve(Supplier<JComponent> containerSupplier)
	{
		return containerSupplier.get();
	}

}
