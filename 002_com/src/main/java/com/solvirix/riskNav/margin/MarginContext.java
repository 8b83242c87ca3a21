package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.Scenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.InstrumentFlags;

public interface MarginContext
{
    
    /**
     * @return True if the object is ready
     */
    boolean isReady();


    /**
     * @return True if any of the rule flags is set
     */
    default boolean hasAnyFlag( )
    {
        // getRules must not return null for this or isAllowed to work.
        InstrumentFlags r = getRules();
        return r.isTradable() || r.isExercisable() || r.isPriced() || r.isShortable() || r.isSettled();
    }


    /**
     * @return True if this instance is a compact margin instance
     */
    boolean isCompact();
    
    
    /**
     * @return True if the rules report expired
     */
    default boolean isAllowed()
    {
        // The name says allowed, but the value is the rules' expired flag.
        return getRules().isExpired();
    }
    
    
    /**
     *  @param key containing group and scenario
     *  @return true if this margin data can be applied to supplied key
     */
    boolean isApplicable( ScenarioKey key);

    
    /**
     *  @return the class group
     */
    ClassGroup getClassGroup();
    
    
    Underlying getOptions();
    
    DomainAxisMode getAxisMode();
    
    InstrumentFlags getRules();
    
    /** @return true if any scenario of the group is applicable */
    default boolean matchesGroup( ScenarioGroup aSg)
    {
        // Returns on the first applicable scenario; a group with no scenarios gives false.
        for ( Scenario sce: aSg.getScenarios())
        {
            if ( isApplicable( new ScenarioKey( aSg, sce)))
                return true;
        }

        return false;
    }

    GroupContext getLayout();

    boolean isEnabled();

    boolean isVisible();

    boolean isReversed();
    
    boolean isStrict();
    
    Model.Range getRange();
    
    
    String describeContract( ContractID conid);
    
}
