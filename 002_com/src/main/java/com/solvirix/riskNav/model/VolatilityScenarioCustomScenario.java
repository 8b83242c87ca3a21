/*
 * Pairs a custom scenario with a volatility scenario constant so that the custom scenario can be
 * used where the volatility-coordinated interface is expected. Every interface method passes
 * straight through to the wrapped custom scenario, and the volatility scenario is read only by
 * getVolatilityScenario and toString. Both references are final and set once in the constructor,
 * so each call reports whatever the wrapped scenario returns at that moment.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;

import java.util.Set;

import riskfeed.api.CustomScenarioITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;
import riskfeed.api.ScenarioScalar;
import riskfeed.api.VolatilityCoordinatedCustomScenarioITF;

import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * This class provides a Custom-scenario-to-PstpScenario mapping.
 */
public class VolatilityScenarioCustomScenario implements VolatilityCoordinatedCustomScenarioITF
{
    /** The corresponding PSTP scenario */
    private final VolatilityScenario volatilityScenario;
    /** The custom scenario */
    private final CustomScenarioITF customScenario;
    
    /**
     * Constructor.
     *
     * @param customScenario the custom scenario
     * @param volatilityScenario the corresponding volatility scenario
     */
    public VolatilityScenarioCustomScenario(CustomScenarioITF customScenario, VolatilityScenario volatilityScenario)
    {
        // Neither argument is checked; a null custom scenario shows up only as a
        // NullPointerException on the first delegated call.
        this.volatilityScenario = volatilityScenario;
        this.customScenario = customScenario;
    }

    /**
     * The only accessor answered from this object's own state rather than from the wrapped
     * scenario.
     */
    public VolatilityScenario getVolatilityScenario()
    {
        return volatilityScenario;
    }

    @Override
    public ScenarioScalar getUnderlyingPriceForConid(ContractID conid)
    {
        // Values, sets and scalars from the delegates are returned as they come, not copied here.
        return customScenario.getUnderlyingPriceForConid(conid);
    }

    @Override
    public ScenarioScalar getOptionVolatilityForExpiry(ContractID conid, Expiry expiry)
    {
        return customScenario.getOptionVolatilityForExpiry(conid, expiry);
    }

    @Override
    public Expiry getModelDate()
    {
        return customScenario.getModelDate();
    }

    @Override
    public String getScenarioId()
    {
        return customScenario.getScenarioId();
    }

    @Override
    public ScenarioScalar getExercisePriceForConid(ContractID conid, Expiry expiry)
    {
        return customScenario.getExercisePriceForConid(conid, expiry);
    }

    @Override
    public ProductCategory getProductCategory()
    {
        return customScenario.getProductCategory();
    }

    @Override
    public Set<ContractID> getUnderlyingConids()
    {
        return customScenario.getUnderlyingConids();
    }

    @Override
    public Set<Expiry> getOptionExpiries(ContractID underlyingConid)
    {
        return customScenario.getOptionExpiries(underlyingConid);
    }

    @Override
    public Double getCustomPriceChangeRange()
    {
        return customScenario.getCustomPriceChangeRange();
    }

    @Override
    public boolean withOptionPrice()
    {
        return customScenario.withOptionPrice();
    }
    
    @Override
    public String toString()
    {
    	// The result has the form [custom|volatility]: a custom scenario printing X with a
    	// volatility scenario printing Y gives [X|Y].
    	return "[" + customScenario.toString() + "|" + volatilityScenario + "]";
    }
}
