/*
 * Root of the alarm tree, with no parent and never a leaf. Its children are the categories listed
 * by AlarmStore.getCategories for the owning store, resolved to subtrees through getChildFor.
 * CategoryChildEnumeration reaches that private lookup through the static getChildFor bridge at
 * the bottom.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Tree Node that represents the first level of the tree, with one child per
 * category.
 */
class CategoryTreeNode implements TreeNode {

	final AlarmStore owner;

	CategoryTreeNode(AlarmStore owner) {
		this.owner = owner;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public int getIndex(TreeNode node) {
		// When zeroPhaseValue() is nonzero, an AlarmTreeNode is located by the position of its
		// user-object category in the category list, which is -1 if that category is absent; any
		// other node gives -1.
		boolean phase = AlarmGroup.zeroPhaseValue() != 0;
		int idx = node instanceof AlarmTreeNode ? 1 : 0;
		if (phase) {
			if (idx != 0) {
				TabCategory category = (TabCategory) ((AlarmTreeNode) node).getUserObject();
				return AlarmStore.getCategories(owner).indexOf(category);
			}
			idx = -1;
		}
		return idx;
	}

	@Override
	public int getChildCount() {
		List<TabCategory> categories = AlarmStore.getCategories(owner);
		return categories.size();
	}

	@Override
	public TreeNode getChildAt(int index) {
		List<TabCategory> categories = AlarmStore.getCategories(owner);
		TabCategory category = categories.get(index);
		return getChildFor(category);
	}

	private TreeNode getChildFor(TabCategory category) {
		Object child = category;
		// When getPhase() is zero, the Bond category is routed to the store's dedicated bond root,
		// and every other category is looked up in the per-category tree.
		if (AlarmGroup.getPhase() == 0) {
			if (category == TabCategory.Bond) {
				return AlarmStore.getBondRoot(owner);
			}
			child = AlarmStore.getTreeByCategory(owner).get(category);
		}
		return (TreeNode) child;
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public Enumeration<TreeNode> children() {
		return new CategoryChildEnumeration(this);
	}

	/**
	 * Enable Child Enumeration to access parent
	 */
	static TreeNode getChildFor(CategoryTreeNode node, TabCategory category) {
		return node.getChildFor(category);
	}

}
