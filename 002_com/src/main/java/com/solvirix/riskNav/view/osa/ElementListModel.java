package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.Underlying;

import javax.swing.AbstractListModel;

/**
 * List model over the owner's position list.
 */
class ElementListModel extends AbstractListModel<Underlying> {
	final OsaPositionFilterPanel owner;

	/**
	 * The constructor is package-private, so instances are created from within this package.
	 */
	ElementListModel(final OsaPositionFilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public Underlying getElementAt(final int index) {
		// Reads the owner's live list on every call, so the size and elements always reflect its
		// current contents without copying.
		return OsaPositionFilterPanel.getPositionList(owner).get(index);
	}

	@Override
	public int getSize() {
		return OsaPositionFilterPanel.getPositionList(owner).size();
	}

	/**
	 * Refresh the list after it changes.
	 */
	protected void refresh() {
		// Reports the whole list as changed; the upper bound is the size, one past the last index,
		// e.g. 0..5 for five rows.
		fireContentsChanged(ElementListModel.this, 0, OsaPositionFilterPanel.getPositionList(owner).size());
	}
}
