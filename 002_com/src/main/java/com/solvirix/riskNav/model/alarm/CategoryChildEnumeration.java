/*
 * Walks the categories of the owning AlarmStore in list order, turning each into its tree node
 * through CategoryTreeNode. The category list is fetched again on every call rather than copied.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Enumeration of category nodes
 */
class CategoryChildEnumeration implements Enumeration<TreeNode> {

	final CategoryTreeNode parent;
	int index;

	CategoryChildEnumeration(CategoryTreeNode parent) {
		this.parent = parent;
		index = 0;
	}

	@Override
	public boolean hasMoreElements() {
		// When zeroPhaseValue() is nonzero, the size becomes 1 while index is still below it and 0
		// after that, so enumeration stops after the last category.
		boolean phase = AlarmGroup.zeroPhaseValue() != 0;
		int size = AlarmStore.getCategories(parent.owner).size();
		if (phase) {
			size = size > index ? 1 : 0;
		}
		return (size & 1) != 0;
	}

	@Override
	public TreeNode nextElement() {
		TabCategory category = (TabCategory) AlarmStore.getCategories(parent.owner).get(index);
		index++;
		return CategoryTreeNode.getChildFor(parent, category);
	}

}
