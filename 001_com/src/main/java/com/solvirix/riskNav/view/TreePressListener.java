/*
 * Expands or collapses the ReportTree node under the mouse on a single press; a press with click
 * count 2 or more is ignored.
 */
package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TreePressListener extends MouseAdapter {

	final ReportTree owner;

	TreePressListener(ReportTree owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent args) {
		if (args.getClickCount() == 1) {
			owner.toggleExpansion(owner.getPathForLocation(args.getX(), args.getY()));
		}
	}

}
