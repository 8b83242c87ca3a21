package com.solvirix.riskNav;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Focus traversal policy that walks a fixed list of components
 * placed inside one container.
 */
public class FocusOrderPolicy extends FocusTraversalPolicy {
	private List<Component> components = new ArrayList<Component>();
	private Component defaultComponent;
	
	/** @param anchor The container whose children are traversed
	 *  @param comp The components in traversal order */
	public FocusOrderPolicy(Component anchor, List<Component> comp) { 
		// The anchor is compared by identity against parents and containers, so only direct
		// children of it are traversed by this policy.
		defaultComponent =  anchor;
		// The list is copied, so later changes to the caller's list do not change the traversal
		// order.
		components.addAll(comp);
	}

	@Override
	/** Return the explicitly placed next component */
	public Component getComponentAfter(Container cont, Component comp) {
		// Components whose parent is not the anchor get null, which leaves traversal to the focus
		// system.
		if (parentOf(comp) != defaultComponent) 
			return null; 
		
		int pos = components.indexOf(comp);
		if (pos < 0) 
			return null;
		
		// The last component has no successor; traversal does not wrap around to the first.
		if (pos < components.size() - 1) {
			return components.get(pos + 1);
		} else  {
			return null;
		} 
	}

	@Override
	/** Return the explicitly placed previous component */
	public Component getComponentBefore(Container cont, Component comp) { 
		if (parentOf(comp) == defaultComponent) {
			int pos = components.indexOf(comp);
			// The first component has no predecessor, so null is returned for position zero or for
			// a component not in the list.
			if (pos > 0) {
				if (pos < components.size()) {
					return components.get(pos - 1);
				}
			}
		}
		return null;
	}

	@Override
	/** Return the explicitly placed first component */
	public Component getFirstComponent(Container cont) {
		if (defaultComponent == cont) { 
			// An empty list throws IndexOutOfBoundsException here, in getLastComponent and in
			// getDefaultComponent.
			return components.get(0);
		} else {
			// For any other container this delegates to that container's own policy; if that
			// policy is this one, the call recurses.
			return cont.getFocusTraversalPolicy().getFirstComponent(cont);
		}
	}

	@Override
	/** Return the explicitly placed last component */
	public Component getLastComponent(Container cont) {
		if (defaultComponent == cont) { 
			return components.get(components.size() - 1);
		} else {
			return cont.getFocusTraversalPolicy().getLastComponent(cont);
		}
	}

	@Override
	/** Return the explicitly placed first component */
	public Component getDefaultComponent(Container cont) {
		if (defaultComponent == cont) { 
			return components.get(0);
		} else {
			return cont.getFocusTraversalPolicy().getDefaultComponent(cont);
		}
	}

	/** Parent of the given component, or null if there is no component */
	private Container parentOf(Component comp) {
		if (comp == null)
			return null;
		return comp.getParent();
	}
}
