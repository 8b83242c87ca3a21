/*
 * Relays slicer item changes to the owning TabModel as one-entry selections; outside this class it
 * can only be built through the constructor taking a PrivateAccessTag.
 */
package com.solvirix.riskNav.model;

import java.util.Collections;

import com.solvirix.riskNav.view.plotslicer.SlicerItem;
import com.solvirix.riskNav.view.plotslicer.SlicerItemListener;

class SliceSelectionListener implements SlicerItemListener
{
	final TabModel owner;
	
	private SliceSelectionListener(TabModel owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemChanged(SlicerItem item, Object oldValue)
	{
		// An old value equal to the owner marks a change the owner made itself, so it is skipped.
		if (oldValue != owner && !item.isSelected()) {
			owner.applySelection(Collections.singletonMap(item.getId(), item.getValue()));
		}
	}
	
	@Override
	public void onReset()
	{
		// nothing
	}
	
	SliceSelectionListener(TabModel owner, PrivateAccessTag tag)
	{
		this(owner);
	}
}
