/*
 * Forwards each TPSManagerIf method unchanged to the wrapped manager, so a subclass overrides only
 * the calls it wants to change and inherits the rest; ContractBoundTpsManager, for example,
 * replaces only the reference contract. The class is abstract although it declares no abstract
 * method, so it is used only through subclasses.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

import psagg.TPSManagerIf;

import riskpstp.PscanTransporterITF.DomainRangeSpec;

public abstract class DelegatingTpsManager implements TPSManagerIf<ScenarioPosition>
{
    /**
     * Set once at construction and never reassigned; no null check is made here, so a null
     * delegate fails on the first forwarded call.
     */
    private final TPSManagerIf<ScenarioPosition> delegate;
    
    public DelegatingTpsManager( TPSManagerIf<ScenarioPosition> delegate){ this.delegate = delegate; }
    
    @Override
    public Currency getBaseCurrency() { return delegate.getBaseCurrency(); }

    @Override
    public double getConversionRate( ContractID conid, Currency currency) { return delegate.getConversionRate(conid, currency); }

    @Override
    public double getConversionRate( Currency iso) { return delegate.getConversionRate(iso); }

    @Override
    public DomainRangeSpec getDomainRangeSpec() { return delegate.getDomainRangeSpec(); }

    @Override
    public String getPortfolioName() { return delegate.getPortfolioName(); }

    @Override
    public double getPositionCost( ScenarioPosition pos) { return delegate.getPositionCost(pos); }

    @Override
    public double positionValue(ScenarioPosition pos) { return delegate.positionValue(pos);  }

    @Override
    public ContractID getReferenceContractID() { return delegate.getReferenceContractID();  }

    @Override
    public String getScenarioForConid( ContractID conid) {  return delegate.getScenarioForConid(conid);  }

    @Override
    public boolean isDynamic() { return delegate.isDynamic();  }

    @Override
    public double positionModelValue( ScenarioPosition pos) { return delegate.positionModelValue(pos);  }
}
