package com.solvirix.riskNav.util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.LayoutFocusTraversalPolicy;

/** A layout focus tranversal policy implementation that supports a list of components
 *  to be included in/excluded from the traversal circuit.
 */
public class ListFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
	private final List<Component> components;

	/** Constructor.
	 *  @param aComponents list of components to traverse. The components will be
	 *  traversed in the order listed.
	 */
	public ListFocusTraversalPolicy(List<Component> aComponents) {
		super();
		// Snapshot taken once; later changes to the caller's list are not seen.
		ArrayList<Component> tmpList = new ArrayList<>(aComponents);
		components = Collections.unmodifiableList(tmpList);

		Comparator<? super Component> tmpComparator = getComparator();
		// Wraps the default comparator so list order takes precedence over the layout order it
		// falls back to.
		setComparator(wrapComparator(tmpComparator));
	}

	private Comparator<? super Component> wrapComparator(Comparator<? super Component> aCompare) {
		return new ListOrderComparator(this, aCompare);
	}

	// Index of the listed component that is or contains the given component, or -1
	private int indexOfContainer(Component compToCheck) {
		Component tmp = compToCheck;
		while (tmp != null) {
			// Walks up the parents, so a child of a listed container takes that container's
			// position.
			if (components.contains(tmp)) {
				return components.indexOf(tmp);
			}
			tmp = tmp.getParent();
		}
		return -1;
	}

	static int containerIndexOf(ListFocusTraversalPolicy policy, Component component) {
		return policy.indexOfContainer(component);
	}
}
