/*
 * Base tree for choosing reports. It wraps the root node in a DefaultTreeModel that asks nodes
 * whether they allow children, permits a single selection only, and forwards OK and Cancel to the
 * root node.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.OKCancelProcessor;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class ReportTree extends JTree implements OKCancelProcessor {

	private final RootNode<?> root;

	public ReportTree(RootNode<?> root) {
		this.root = root;
		this.setModel( new DefaultTreeModel(this.root, true) );
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	protected RootNode<?> getRootNode() {
		return root;
	}
	
	public void toggleExpansion(TreePath path) {
		if ( path != null ) {
			// Because the model asks nodes whether they allow children, a node counts as a leaf
			// only when it disallows children, so an empty composite node can still be toggled.
			final boolean isleaf = getModel().isLeaf( path.getLastPathComponent() );
			if (!isleaf) {
				if ( isExpanded(path) ) {
					collapsePath(path);
				} else {
					expandPath(path);
				}
			}
		}
	}
	
	@Override
	public void onCancel() {
		getRootNode().onCancel();
	}

	@Override
	public void onOK() {
		getRootNode().onOK();
	}
	
	/**
	 * Walks the path one key at a time from the root through getProcessor. An OKCancelNode is
	 * returned only when it matches the last key, and a composite node continues the walk. Any
	 * other node, or a path that ends on a composite node, yields null.
	 */
	public ValueTreeNode<?> findNodeByPath(List<?> path) {
		if (path != null) {
			CompositeNode compnode = getRootNode();
			Iterator<?> keys = path.iterator();
			while (keys.hasNext()) {
				ValueTreeNode<?> node = compnode.getProcessor(keys.next());
				if (node instanceof OKCancelNode) {
					return keys.hasNext() ? null : node;
				} 

				if (node instanceof CompositeNode) {
					compnode = (CompositeNode ) node;
					continue;
				} else {
					return null;
				}

			}
		}
		return null;
	}

	/**
	 * Select the given node in the tree.
	 */
	public void selectNode(ValueTreeNode<?> node) {
		if (node != null) {
			TreePath path = node.getTreePath();
			setSelectionPath(path);
		}
	}
}
