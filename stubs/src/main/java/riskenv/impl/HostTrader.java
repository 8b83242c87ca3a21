// Stand-in for the host that loads the plug-in (riskenv): the host's order entry (IaTraderIf). It routes no orders: each order the plug-in
// asks for is logged and kept in a list; selections change the what-if portfolio's sizes.
package riskenv.impl;

import java.util.ArrayList;
import java.util.List;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import riskenv.IaTraderIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

public class HostTrader implements IaTraderIf {

	private final List<String> orders = new ArrayList<>();

	/** The orders asked for so far. */
	public synchronized List<String> getOrders() {
		return new ArrayList<>(orders);
	}

	private synchronized void order(String text) {
		orders.add(text);
		LogWriter.Info(this, "order", text);
	}

	@Override
	public void removeSelectedPosition(VirtualPortfolioIf portfolio, ContractID conid) {
		portfolio.editPositionSize(conid.getConid(), 0d);
	}

	@Override
	public void removeSelectedPosition(VirtualPortfolioIf portfolio, String comboConid) {
		order("remove combo " + comboConid + " from " + portfolio.getName());
	}

	@Override
	public void addSelectedPosition(VirtualPortfolioIf portfolio, Pos position) {
		portfolio.addPosition(position.getConid().getConid(), position.getSize());
	}

	@Override
	public void tradeSelectedPosition(PortfolioIf portfolio, ContractID conid, String account) {
		order("trade " + conid + " of " + portfolio.getName() + " for " + account);
	}

	@Override
	public void tradeAllPositions(PortfolioIf portfolio) {
		order("trade all of " + portfolio.getName());
	}

	@Override
	public boolean positionWithNonZeroSize(PortfolioIf portfolio, ContractID conid, String account) {
		if (!(portfolio instanceof VirtualPortfolioIf)) return false;
		double size = ((VirtualPortfolioIf) portfolio).getPositionSize(conid.getConid());
		return !Double.isNaN(size) && size != 0d;
	}

	@Override
	public void tradeDifference(String account, PortfolioIf portfolio, Pos... targets) {
		for (Pos p : targets) order("trade to " + p + " in " + portfolio.getName() + " for " + account);
	}

	@Override
	public void hedgeBasket(String account, PortfolioIf portfolio, Pos... targets) {
		for (Pos p : targets) order("hedge " + p + " in " + portfolio.getName() + " for " + account);
	}

	@Override
	public void tradeComboPosition(String account, String orderType, String statePositionTimeStamp, double quantity, boolean reverseSides) {
		order("combo " + orderType + " " + quantity + (reverseSides ? " reversed" : "") + " for " + account + " at " + statePositionTimeStamp);
	}
}
