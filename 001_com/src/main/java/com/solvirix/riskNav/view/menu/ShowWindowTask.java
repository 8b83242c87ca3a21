/*
 * A Runnable that, when run, makes the CountryEditorDialog given at construction visible.
 */
package com.solvirix.riskNav.view.menu;

/** 
* Shows the dialog.
*
*/
class ShowWindowTask
implements Runnable {
	@Override
	public void run() {
		window.setVisible( true);
	}
	ShowWindowTask( final CountryEditorDialog window) {
		this.window = window;
	}
	private final CountryEditorDialog window;
}
