/*
 * A Callback whose onEvent does nothing; Callback.DEFAULT is an instance of it.
 */
package com.solvirix.riskNav.view.menu;

final class NoOpCallback implements Callback {

	@Override
	public void onEvent() {}

}
