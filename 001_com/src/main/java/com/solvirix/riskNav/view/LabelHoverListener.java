/*
 * Mouse handling for HoverLabel. Entering shows the underline border, leaving restores the empty
 * one, and a click calls the label's action.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LabelHoverListener extends MouseAdapter {

	final HoverLabel owner;

	LabelHoverListener(HoverLabel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent mouseEvt) {
		this.owner.setBorder(HoverLabel.getHoverBorder(this.owner));
		// Revalidate and repaint make the swapped border show at once.
		this.owner.revalidate();
		this.owner.repaint();
	}

	@Override
	public void mouseExited(MouseEvent mouseEvt) {
		this.owner.setBorder(HoverLabel.getNormalBorder(this.owner));
		this.owner.revalidate();
		this.owner.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent mouseEvt) {
		// The ActionEvent carries the mouse button number as its id and a null command string.
		HoverLabel.getAction(this.owner).actionPerformed(new ActionEvent(this.owner, mouseEvt.getButton(), null));
	}
}
