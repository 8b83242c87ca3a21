/*
 * Makes a value tree node a leaf: it reports no children, refuses to take any, and answers every
 * child query the way an empty node would.
 */
package com.solvirix.riskNav.view;

import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

/**
 * Leaf of the tree: it has no children and handles OK/Cancel itself.
 */
public abstract class OKCancelNode<T> extends ValueTreeNode<T>
{
  protected OKCancelNode(TreeNode parent, T value, String label)
  {
    super(parent, value, label);
  }

  @Override
  public boolean isLeaf()
  {
    return true;
  }

  @Override
  public boolean getAllowsChildren()
  {
    return false;
  }

  @Override
  public Enumeration<TreeNode> children()
  {
    return Collections.emptyEnumeration();
  }

  @Override
  public TreeNode getChildAt(int index)
  {
    // With a child count of zero, every index is out of range.
    throw new IndexOutOfBoundsException(String.valueOf(index));
  }

  @Override
  public int getChildCount()
  {
    return 0;
  }

  @Override
  public int getIndex(TreeNode node)
  {
    // No node is a child here, so the answer is always -1.
    return -1;
  }
}
