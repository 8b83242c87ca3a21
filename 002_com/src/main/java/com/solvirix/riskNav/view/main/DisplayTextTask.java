/*
 * Runnable that shows an error text in the view, converted by MarginResponse.getDisplayText, then
 * asks the refresher to refresh.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.odm.briefmargin.MarginResponse;

class DisplayTextTask implements Runnable
{
	final MarginDataHandler owner;
	final String text;

	DisplayTextTask(MarginDataHandler owner, String text) {

		this.owner = owner;
		this.text  = text;
	}

	@Override
    public void run()
	{
		owner.view     .setMessage  (MarginResponse.getDisplayText(text));
		owner.refresher.refresh();
	}

}
