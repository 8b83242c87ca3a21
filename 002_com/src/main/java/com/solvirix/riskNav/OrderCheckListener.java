/*
 * Acts as a listener that, on its first usable change, schedules a switch of the owner window to
 * the contract of a selected position. It ignores the boolean it receives. It looks up the owner's
 * portfolio and takes a position from its selection model. It then logs the contract and hands an
 * OrderCheckTask to Messages.runDelayed with the owner's delay. Without the RiskNavFrame flag, or
 * without a portfolio, it removes itself from the event bus instead.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;

import java.util.Set;

class OrderCheckListener implements BooleanListener {
	final RiskNavWindow owner;

	OrderCheckListener(RiskNavWindow owner) {
		this.owner = owner;
	}

	@Override
	public void onChange(boolean newValue) {
		boolean connected = RiskNavFrame.isFlagOn();
		Portfolio portfolio = RiskNavWindow.getPortfolio(owner);
		if (connected) {
			if (portfolio == null) {
				Messages.getEventBus().removeListener(OrderCheckListener.this);
				return;
			}
			portfolio = RiskNavWindow.getPortfolio(owner);
		}
		if (!connected) {
			Messages.getEventBus().removeListener(OrderCheckListener.this);
			return;
		}
		Set<ScenarioPosition> selectedPositions = portfolio.getSelectionModel().getSelectedPositions();
		Object selected = selectedPositions;
		if (connected) {
			// An empty selection returns without deregistering, so a later change can still
			// schedule the switch.
			if (selectedPositions.size() <= 0) {
				if (!connected) {
					Messages.getEventBus().removeListener(OrderCheckListener.this);
					return;
				}
				return;
			}
			// Only the first array element is used, so with several selected positions the choice
			// follows the set's iteration order.
			selected = selectedPositions.toArray()[0];
		}
		ScenarioPosition position = (ScenarioPosition)selected;

		final TpsContract contract = position.getContract();
		LogWriter.Info(OrderCheckListener.this, new Object[]{"Contract of order check arrived for tab switching...", contract});
		Messages.runDelayed(new OrderCheckTask(OrderCheckListener.this, contract), owner.getDelay());
		// Removing the listener after scheduling means each registration schedules at most one
		// switch.
		Messages.getEventBus().removeListener(OrderCheckListener.this);
	}
}
