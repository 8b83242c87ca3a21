/*
 * Hides the list popup of the owning ComponentFactory when Enter is released; other keys pass
 * through untouched.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ListPopupKeyListener extends KeyAdapter
{
	final ComponentFactory owner;

	ListPopupKeyListener(ComponentFactory owner)
	{
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			ComponentFactory.getListPopup(owner).hidePopup();
		}
	}
}
