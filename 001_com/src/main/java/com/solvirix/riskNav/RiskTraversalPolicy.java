/*
 * Focus traversal policy that moves through a fixed list of components in list order, but only for
 * components whose parent is the stored container. For that container, first and default give the
 * list's first entry, and last gives its final entry. Any other container is answered by its own
 * policy.
 */
package com.solvirix.riskNav;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

public class RiskTraversalPolicy extends FocusTraversalPolicy
{

  private List<Component> components = new ArrayList<>();
  private Component defaultComponent;

  /**
   *
   * @param defaultComponent
   *          container whose components are traversed by this policy
   * @param structure
   *          list of components for ordered traversal
   */
  public RiskTraversalPolicy(Component defaultComponent, List<Component> structure)
  {
    this.defaultComponent = defaultComponent;
    // The list is copied, so later changes to the caller's list do not alter the order.
    this.components.addAll(structure);
  }

  @Override
  public Component getComponentAfter(Container aContainer, Component aComponent)
  {
    // Traversal does not wrap: the last entry has no next, the first has no previous, and unlisted
    // components give null. With three entries, index 1 gives index 2 and index 2 gives null.
    if (parentOf(aComponent) != defaultComponent) return null;
    int pos = components.indexOf(aComponent);
    if (pos < 0) return null;
    if (pos < components.size() - 1) return components.get(pos + 1);
    return null;
  }

  @Override
  public Component getComponentBefore(Container aContainer, Component aComponent)
  {
    if (parentOf(aComponent) != defaultComponent) return null;
    int pos = components.indexOf(aComponent);
    if (pos <= 0) return null;
    if (pos < components.size()) return components.get(pos - 1);
    return null;
  }

  @Override
  public Component getFirstComponent(Container aContainer)
  {
    // An empty list makes this throw.
    if (this.defaultComponent == aContainer) return this.components.get(0);
    return aContainer.getFocusTraversalPolicy().getFirstComponent(aContainer);
  }

  @Override
  public Component getLastComponent(Container aContainer)
  {
    if (this.defaultComponent == aContainer) return this.components.get(this.components.size() - 1);
    return aContainer.getFocusTraversalPolicy().getLastComponent(aContainer);
  }

  @Override
  public Component getDefaultComponent(Container aContainer)
  {
    if (this.defaultComponent == aContainer) return this.components.get(0);
    return aContainer.getFocusTraversalPolicy().getDefaultComponent(aContainer);
  }

  private Container parentOf(Component aComponent)
  {
    if (aComponent == null) return null;
    return aComponent.getParent();
  }

}
