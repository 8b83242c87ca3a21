/*
 * Swing list model over the owner PositionFilterPanel's position items. It keeps no copy, so size
 * and elements always reflect the owner's current list.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.Underlying;

import javax.swing.AbstractListModel;

class ItemListModel extends AbstractListModel<Underlying>
{
	final PositionFilterPanel owner;
	
	private ItemListModel(PositionFilterPanel owner)
	{
		this.owner = owner;
	}
	
	ItemListModel(PositionFilterPanel owner, RefreshRunnable refreshRunnable)
	{
		this(owner);
	}
	
	@Override
	public Underlying getElementAt(int index)
	{
		return PositionFilterPanel.getPositionItems(owner).get(index);
	}

	@Override
	public int getSize()
	{
		return PositionFilterPanel.getPositionItems(owner).size();
	}

	protected void notifyChanged()
	{
		// Fires one change event spanning the whole list, so views reread every row after the
		// owner's list is replaced or reordered.
		this.fireContentsChanged(this, 0, PositionFilterPanel.getPositionItems(owner).size());
	}
}
