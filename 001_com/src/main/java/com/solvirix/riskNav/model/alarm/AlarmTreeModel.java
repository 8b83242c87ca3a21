/*
 * Swing tree model rooted at the given index's root, keeping the index as owner. refreshStructure
 * tells listeners the whole tree changed.
 */
package com.solvirix.riskNav.model.alarm;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class AlarmTreeModel extends DefaultTreeModel {
	
	final AlarmTreeIndex owner;
	
	public AlarmTreeModel(AlarmTreeIndex tree) {
		super(AlarmTreeIndex.getRoot(tree));
		this.owner = tree;
	}

	public void refreshStructure() {
		fireTreeStructureChanged(root, new TreeNode[]{root}, null, null);;
	}
}
