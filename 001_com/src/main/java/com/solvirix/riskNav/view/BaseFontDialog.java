/*
 * Base for dialogs that follow the application font. Showing a hidden dialog registers it with
 * MenuItemFactory as a font listener and applies the current font at once. dispose removes the
 * registration, so subclasses only need to implement onFontChanged.
 */
package com.solvirix.riskNav.view;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;

import riskenv.FontChangeListenerIf;

/**
 * Takes care of font propagation.
 * Registration / removal of MenuItemFactory is handled in setVisible(..) / dispose();
 */
@SuppressWarnings("serial")
public abstract class BaseFontDialog extends JDialog implements FontChangeListenerIf {
	
	public BaseFontDialog() {
		super();
	}
	
	public BaseFontDialog(Window owner, String title, Dialog.ModalityType modalityType) {
		super(owner, title, modalityType);
	}
	
	@Override
	public void setVisible(boolean b) {
		if (AppState.token() != null) {
	
			// Only the hidden-to-shown transition registers, so calling setVisible(true) on a
			// dialog that is already shown never calls addFontListener a second time.
			if (b && !this.isVisible()) {
				MenuItemFactory.getInstance().addFontListener(this);
				
				// initial font update
				this.onFontChanged(null);
			}
			
			super.setVisible(b);
		}
	}
	
	@Override
	public void dispose() {
		MenuItemFactory.getInstance().removeFontListener(this);
		super.dispose();
	}
}
