/*
 * Base for tree roots: a composite node with a null parent and a null value, labeled by the given
 * name.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.OKCancelProcessor;

public abstract class RootNode<N extends ValueTreeNode<?> & OKCancelProcessor> extends CompositeNode<Void, N>
{
  public RootNode(String name)
  {
    super(null, null, name);
  }
}
