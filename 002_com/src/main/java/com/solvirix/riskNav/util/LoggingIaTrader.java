/*
 * Wraps another IaTraderIf and records an application log event after each trade, hedge or what-if
 * position change it forwards. Each call goes to the wrapped trader first with unchanged
 * arguments, and the event is recorded only if that call returns normally, so a throwing delegate
 * leaves no event. positionWithNonZeroSize is forwarded with no event.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.IaTraderIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

/**
 * Decorates an IaTrader instance in order to log the event
 * of an IaTrader function being called.
 *
 */
public class LoggingIaTrader implements IaTraderIf
{
    private IaTraderIf delegate;

    public LoggingIaTrader(IaTraderIf iaTrader)
    {
        // Rejecting null here lets every forwarding method use the delegate without a check.
        if(iaTrader == null)
            throw new java.lang.NullPointerException("Cannot delegate to null iaTrader");
        this.delegate = iaTrader;
    }

    @Override
    public void removeSelectedPosition(VirtualPortfolioIf virtualPortfolio, ContractID contract)
    {
        delegate.removeSelectedPosition(virtualPortfolio, contract);
        AppLog.recordEvent("RN.RemoveWhatIfPosition");
    }

    @Override
    public void removeSelectedPosition(VirtualPortfolioIf virtualPortfolio, String contract)
    {
        delegate.removeSelectedPosition(virtualPortfolio, contract);
        AppLog.recordEvent("RN.RemoveWhatIfPosition");
    }

    @Override
    public void addSelectedPosition(VirtualPortfolioIf virtualPortfolio, Pos position)
    {
        delegate.addSelectedPosition(virtualPortfolio, position);
        // Adding a position records the same RN.Trade event as real trades, so the log does not
        // tell the two apart.
        AppLog.recordEvent("RN.Trade");
    }

    @Override
    public void tradeSelectedPosition(PortfolioIf portfolio, ContractID contract, String account)
    {
        delegate.tradeSelectedPosition(portfolio, contract, account);
        AppLog.recordEvent("RN.Trade");
    }

    @Override
    public void tradeAllPositions(PortfolioIf portfolio)
    {
        delegate.tradeAllPositions(portfolio);
        AppLog.recordEvent("RN.Trade");
    }

    @Override
    public boolean positionWithNonZeroSize(PortfolioIf portfolio, ContractID contract, String mktDataType)
    {
        return delegate.positionWithNonZeroSize(portfolio, contract, mktDataType);
    }

    @Override
    public void tradeDifference(String account, PortfolioIf portfolio , Pos... targets)
    {
        delegate.tradeDifference(account, portfolio, targets);
        AppLog.recordEvent("RN.Trade");
    }

    @Override
    public void hedgeBasket(String account, PortfolioIf portfolio, Pos... targets)
    {
        delegate.hedgeBasket(account, portfolio, targets);
        AppLog.recordEvent("RN.Hedge");
    }

    @Override
    public void tradeComboPosition(String account, String orderType, String statePositionTimeStamp, double quantity, boolean reverseSides)
    {
        delegate.tradeComboPosition(account, orderType, statePositionTimeStamp, quantity, reverseSides);
        AppLog.recordEvent("RN.TradeCombo");
    }
}
