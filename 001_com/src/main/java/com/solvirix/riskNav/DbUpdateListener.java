/*
 * One-shot listener that schedules a ContractCheckTask for the contract of the first combo
 * position in the host's portfolio, waiting the host's timeout, and then unregisters from
 * Messages. Without a portfolio it unregisters at once. With no combo positions it stays
 * registered and tries again on the next change. The status it receives is not read.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.tps.ComboPosition;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;

class DbUpdateListener implements BooleanListener {

	final RiskNavHost owner;

	DbUpdateListener(final RiskNavHost owner) {
		this.owner = owner;
	}

	@Override
	public void onChange(boolean status) {

		RiskNavConstants[] g = RiskNavFrame.getCallGuard();

		Portfolio db;
		db = RiskNavHost.getPortfolio(owner);
		if (g != null || (db != null)) {
		} else {
			Messages.getInstance().removeListener(this);
			return ;
		}
		db = RiskNavHost.getPortfolio(owner);
		Set t = db.getContracts().getComboPositions();
		if (g != null || (t.size() > 0)) {
		} else {
			if (g != null) {
				Messages.getInstance().removeListener(this);
				return ;
			}
			return ;
		}
		ContractPosition cp;
		// "First" is whatever the set's iterator yields first, so the choice of combo depends on
		// the set's ordering.
		ComboPosition cnt = (ComboPosition) t.toArray()[0];
		cp = cnt.getPositionRef();
		
		LogWriter.Info(this, "Contract of order check arrived for tab switching...", cp);
		Messages.schedule( new ContractCheckTask(this, cp),
						owner.getTimeoutMillis() );

		Messages.getInstance().removeListener(this); // One shot
	}


}
