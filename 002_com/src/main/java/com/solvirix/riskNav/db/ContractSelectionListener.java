/*
 * Receives contracts picked in a contract selector and adds each one as a Pos to the selection
 * service, against the portfolio of the owner's context. The enabled flag lets
 * ContractSelectorHandler switch off an older listener when it opens a new selector, so late
 * callbacks from a previous selector are dropped.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;

import riskenv.IaTraderIf.Pos;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.ContractReceiverWithComboKeyITF;

@SuppressWarnings( "restriction" )
class ContractSelectionListener implements ContractReceiverWithComboKeyITF
{
    final Portfolio owner;
    
    private boolean enabled;

    ContractSelectionListener(Portfolio _owner)
    {
        owner = _owner;
        enabled = true;
    }

    public void disable()
    {
        enabled = false;
    }

    @Override
    public void onContractReceived( ComboKeyITF _comboKey, ContractID _contractID, String _symbol, double _quantity )
    {
        // Null ids, INVALID_CONID and any call after disable() are ignored.
        if( enabled && _contractID != null && !ContractID.INVALID_CONID.equals( _contractID ) )
        {
            RiskNavContext context = owner.contextOf();
            // Without a context there is no portfolio to record against, so the contract is
            // dropped.
            if( context == null )
                return;

            // The cast needs the analysis portfolio to be a VirtualPortfolioIf; any other type
            // throws ClassCastException.
            VirtualPortfolioIf portfolio = (VirtualPortfolioIf) context.getPortfolioAnalysis().getPortfolio();
            Messages.getSelectionService().addSelectedPosition( portfolio, new Pos( _comboKey, _contractID, _quantity ) );
        }
    }
}
