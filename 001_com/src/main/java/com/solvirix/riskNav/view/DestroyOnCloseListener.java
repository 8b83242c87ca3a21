/*
 * Releases the subscription of the owning ChargedExposureFeeContent when its window closes. It
 * calls destroy() and then sets the field to null, so a second close event finds null and does
 * nothing. The step is skipped while AppState.token() is null.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.util.Destroyable;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DestroyOnCloseListener extends WindowAdapter
{

	final ChargedExposureFeeContent owner;

	DestroyOnCloseListener(ChargedExposureFeeContent owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosed(WindowEvent e)
	{
		String guard = AppState.token();
		Destroyable subscription = ChargedExposureFeeContent.getSubscription(this.owner);

		if (guard != null && subscription != null)
		{
			ChargedExposureFeeContent.getSubscription(this.owner).destroy();
			ChargedExposureFeeContent.setSubscription(this.owner, null);
		}
	}

}
