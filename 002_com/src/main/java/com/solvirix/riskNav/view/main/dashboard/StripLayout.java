package com.solvirix.riskNav.view.main.dashboard;

import java.awt.FlowLayout;

/**
 * Lays the components of a dashboard row side by side in one strip, with the given alignment and
 * gaps.
 */
class StripLayout extends FlowLayout {

	/**
	 * align takes a FlowLayout constant such as LEFT, CENTER or LEADING.
	 */
	StripLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}
}
