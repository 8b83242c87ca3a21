package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * A middle level node in the tree, initialized with a key value. When
 * filtering by category it is visible if any of its children is visible;
 * once a category choice has been made, the child named by the key is
 * skipped.
 */
abstract class FilteredAlarmNode<Content extends AlarmNode, Node extends AlarmTreeNode2<?, ?>>
		extends AlarmTreeNode2<Content, Node> {

	/**
	 * Name of the child that is skipped once a category choice has been made.
	 */
	private final String key;

	public FilteredAlarmNode(TreeNode parent, String name, Content content, String key) {
		super(parent, name, content);
		this.key = key;
	}

	@Override
	public boolean filterCategory(TabCategory category, boolean categoryChoiceMade) {
		// With the phase flag set, the first child's key match decides; otherwise the first child
		// that passes the key match and is visible gives true, and no children gives false.
		boolean skip = AlarmGroup.getPhase() != 0;
		Iterator<Map.Entry<String, Node>> iterator = super.getChildEntries().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Node> entry = iterator.next();
			boolean keep = matchesKey(categoryChoiceMade, entry.getKey());
			if (skip) {
				return keep;
			}
			if (!skip & keep) {
				keep = entry.getValue().isVisible(category);
			}
			if (skip) {
				continue;
			}
			if (keep) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With the phase flag clear, every key passes until a choice is made, and after that every key
	 * except this.key passes.
	 */
	private boolean matchesKey(boolean categoryChoiceMade, String key) {
		boolean phase = AlarmGroup.getPhase() != 0;
		boolean keep = categoryChoiceMade;
		if (!phase) {
			if (!keep) {
				return true;
			}
			keep = key.equals(this.key);
		}
		if (!phase) {
			keep = !keep;
		}
		return keep;
	}

}
