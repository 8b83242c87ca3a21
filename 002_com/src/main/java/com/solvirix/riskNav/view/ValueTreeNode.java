package com.solvirix.riskNav.view;

import com.ib.jolt.gui.OKCancelProcessor;

import java.util.Deque;
import java.util.LinkedList;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree node that carries a value and a display label; children come from subclasses.
 */
public abstract class ValueTreeNode <T> implements TreeNode, OKCancelProcessor
{
	// final variables
	private final TreeNode parent;
	private final String label;
	private final T value;
	
	/**
	 * Constructor 
	 * 
	 * @param parent Tree node
	 * @param value Node value
	 * @param label Display text
	 */
	public ValueTreeNode (TreeNode parent, T value, String label) 
	{
		// assign variables
		this.parent = parent;
		this.value = value;
		this.label = label;
	}
	
	/**
	 * @return value
	 */
	public T getValue () 
	{
		return value;
	}

	/**
	 * @return parent
	 */
	@Override
	public TreeNode getParent () 
	{
		return parent;
	}

	/**
	 * @return label for display
	 */
	@Override
	public String toString () 
	{
		// The label is what a JTree shows for this node.
		return label;
	}

	/**
	 * @return path from root node to this 
	 */
	public TreePath getTreePath ()
	{
		Deque <TreeNode> nodes = new LinkedList <TreeNode> ();
	
		// Walks up to the root, putting each node at the front so the path runs from root to this.
		for (TreeNode node=this; node != null; node = node.getParent ())
		{
			nodes.addFirst (node);
		}
		return new TreePath (nodes.toArray ());
	}
	
}
