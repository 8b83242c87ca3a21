/*
 * A tree node whose children also handle OK and cancel. Children are kept in a list in insertion
 * order for TreeNode navigation, and also indexed by their value in a map for lookup. OK and
 * cancel are forwarded to every indexed child.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.OKCancelProcessor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public abstract class CompositeNode<T, N extends ValueTreeNode<?> & OKCancelProcessor> extends ValueTreeNode<T>
{
  private final List<TreeNode> childNodes = new ArrayList<TreeNode>();
  private final Map<Object, N> processors = new HashMap<Object, N>();

  protected CompositeNode(TreeNode parent, T icon, String label)
  {
    super(parent, icon, label);

  }

  @Override
  public boolean isLeaf()
  {
    return false;
  }

  /**
   * Indexes the node by its value and adds it as child, replacing a child
   * indexed under the same value.
   * 
   * @param node
   *          an initialized node
   */
  protected void addProcessor(N node)
  {
    // put returns any node already stored under the same value; that node leaves the list and the
    // new one is appended, so a replaced child moves to the last position instead of keeping its
    // index.
    N oldNode = processors.put(node.getValue(), node);

    if (oldNode != null)
      childNodes.remove(oldNode);
    childNodes.add(node);
  }

  protected N getProcessor(Object key)
  {
    return processors.get(key);
  }

  @Override
  public Enumeration<TreeNode> children()
  {
    // The Vector copy is a snapshot, so later changes to the children don't affect an enumeration
    // in progress.
    return new Vector<TreeNode>(childNodes).elements();
  }

  @Override
  public boolean getAllowsChildren()
  {
    return true;
  }

  @Override
  public TreeNode getChildAt(int index)
  {
    return childNodes.get(index);
  }

  @Override
  public int getChildCount()
  {
    return childNodes.size();
  }

  @Override
  public int getIndex(TreeNode node)
  {
    return childNodes.indexOf(node);
  }

  @Override
  public void onCancel()
  {
    // Children are visited in HashMap order, not in child order.
    for (OKCancelProcessor processor : processors.values())
      processor.onCancel();
  }

  @Override
  public void onOK()
  {
    for (OKCancelProcessor processor : processors.values())
      processor.onOK();
  }

}
