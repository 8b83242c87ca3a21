/*
 * Callbacks from SlicerItem for value or selection changes and for activation changes.
 */
package com.solvirix.riskNav.view.plotslicer;

public interface SlicerItemListener {
	public abstract void onItemChanged(SlicerItem item, Object source);
	public void onReset();
}
