/*
 * Decorator over an IaTraderIf that forwards each trading call to the wrapped trader and then
 * records a named action through Messages.logAction. The entry is written only after the delegate
 * returns, so a call that throws is not logged. Removals, trades, hedges and combo trades each log
 * their own action name. The read-only positionWithNonZeroSize query is forwarded without logging.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.IaTraderIf;
import riskenv.IaTraderIf.Pos;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

public class TradeLoggingIaTrader implements IaTraderIf {
    private IaTraderIf delegate;

    /**
     * Rejecting null at construction means later calls need no null check.
     */
    public TradeLoggingIaTrader(IaTraderIf iaTrader) {
        if (iaTrader == null) {
            throw new NullPointerException("Cannot delegate to null iaTrader");
        }

        this.delegate = iaTrader;
    }

    public void removeSelectedPosition(VirtualPortfolioIf portfolio, ContractID conid) {
        delegate.removeSelectedPosition(portfolio, conid);
        Messages.logAction("RN.RemoveWhatIfPosition");
    }

    /**
     * Both removal overloads log the same action name.
     */
    public void removeSelectedPosition(VirtualPortfolioIf portfolio, String fromAlias) {
        delegate.removeSelectedPosition(portfolio, fromAlias);
        Messages.logAction("RN.RemoveWhatIfPosition");
    }

    /**
     * Adding a what-if position is logged as a trade, not under a separate add name.
     */
    public void addSelectedPosition(VirtualPortfolioIf portfolio, Pos position) {
        delegate.addSelectedPosition(portfolio, position);
        Messages.logAction("RN.Trade");
    }

    public void tradeSelectedPosition(PortfolioIf portfolio, ContractID conid, String fromAlias) {
        delegate.tradeSelectedPosition(portfolio, conid, fromAlias);
        Messages.logAction("RN.Trade");
    }

    public void tradeAllPositions(PortfolioIf portfolio) {
        delegate.tradeAllPositions(portfolio);
        Messages.logAction("RN.Trade");
    }

    public boolean positionWithNonZeroSize(PortfolioIf portfolio, ContractID conid, String accountIds) {
        return delegate.positionWithNonZeroSize(portfolio, conid, accountIds);
    }

    public void tradeDifference(String accountId, PortfolioIf portfolio, Pos... differences) {
        delegate.tradeDifference(accountId, portfolio, differences);
        Messages.logAction("RN.Trade");
    }

    public void hedgeBasket(String accountId, PortfolioIf portfolio, Pos... differences) {
        delegate.hedgeBasket(accountId, portfolio, differences);
        Messages.logAction("RN.Hedge");
    }

    /**
     * Combo trades are logged under their own name, apart from ordinary trades.
     */
    public void tradeComboPosition(String account, String orderType, String statePositionTimeStamp, double quantity, boolean reverseSides) {
        delegate.tradeComboPosition(account, orderType, statePositionTimeStamp, quantity, reverseSides);
        Messages.logAction("RN.TradeCombo");
    }
}
