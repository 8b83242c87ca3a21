package com.solvirix.riskNav.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A flow layout whose last visible component takes the rest of the row, so that the combos of the
 * filter rows (given a small preferred width) line up with the width of their column.
 */
public class AlignedFlowLayout extends FlowLayout {

	private static final long serialVersionUID = 1L;

	public AlignedFlowLayout() {
		super();
	}

	@Override
	public void layoutContainer(Container target) {
		// FlowLayout places every component first. Only then is the last one's x known, so its
		// width can be stretched.
		super.layoutContainer(target);
		synchronized (target.getTreeLock()) {
			Component last = null;
			for (Component c : target.getComponents()) {
				if (c.isVisible()) {
					last = c;
				}
			}
			if (last == null) {
				return;
			}
			Insets insets = target.getInsets();
			// The right edge leaves out the insets and one horizontal gap, matching the margin
			// that FlowLayout keeps.
			int right = target.getWidth() - insets.right - getHgap();
			// A component that starts at or past that edge is left as placed.
			if (right > last.getX()) {
				last.setSize(right - last.getX(), last.getHeight());
			}
		}
	}
}
