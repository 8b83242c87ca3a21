/*
 * Turns a profile's stored properties into which risk measures are enabled, and holds the primary
 * and secondary greek aggregation methods plus the flag that puts expiries in columns.
 * loadProperties reads the properties and pushes two sets of measures to the owning Profile. It
 * also sets the expiry flag without a refresh. The setters for that flag go through
 * setExpiryInColumn, which refreshes the profile only when the value actually changes. The
 * aggregation methods are plain stored values: nothing here reads or resets them after
 * construction. The lower block exposes the same three settings under other names.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Settings of a profile: enabled measures, greek aggregation methods and the placement of expiries.
 */
public class ProfileSettings
{
    /**
     * Profile that loadProperties updates and that setExpiryInColumn refreshes; it is fixed for
     * the life of this object.
     */
    private final Profile profile;

    public ProfileSettings(Profile profile)
    {
        this.profile = profile;
    }

    /**
     * Enables each measure whose key is present in the properties and disables the others.
     */
    public void loadProperties(Properties properties) throws OlapException
    {
        // Only the presence of a key matters, never its value, so an entry size=false still puts
        // Size in enabled. Each test below adds its measure to either enabled or disabled.
        Set<RiskMeasure> enabled = new HashSet<RiskMeasure>();
        Set<RiskMeasure> disabled = new HashSet<RiskMeasure>();
        if (properties.containsKey("size"))
            enabled.add(RiskMeasure.Size);
        else
            disabled.add(RiskMeasure.Size);
        // Key names do not follow measure names: greeks.exposure controls DeltaDollars and
        // value.underprice controls UnderlyingPrice.
        if (properties.containsKey("greeks.exposure"))
            enabled.add(RiskMeasure.DeltaDollars);
        else
            disabled.add(RiskMeasure.DeltaDollars);
        if (properties.containsKey("greeks.delta"))
            enabled.add(RiskMeasure.Delta);
        else
            disabled.add(RiskMeasure.Delta);
        if (properties.containsKey("greeks.futdelta"))
            enabled.add(RiskMeasure.FuturesDelta);
        else
            disabled.add(RiskMeasure.FuturesDelta);
        if (properties.containsKey("greeks.gamma"))
            enabled.add(RiskMeasure.Gamma);
        else
            disabled.add(RiskMeasure.Gamma);
        if (properties.containsKey("greeks.gammadollar"))
            enabled.add(RiskMeasure.GammaDollars);
        else
            disabled.add(RiskMeasure.GammaDollars);
        if (properties.containsKey("greeks.vega"))
            enabled.add(RiskMeasure.Vega);
        else
            disabled.add(RiskMeasure.Vega);
        if (properties.containsKey("greeks.theta"))
            enabled.add(RiskMeasure.Theta);
        else
            disabled.add(RiskMeasure.Theta);
        if (properties.containsKey("value.pnl"))
            enabled.add(RiskMeasure.PnL);
        else
            disabled.add(RiskMeasure.PnL);
        if (properties.containsKey("value.var"))
            enabled.add(RiskMeasure.Var);
        else
            disabled.add(RiskMeasure.Var);
        if (properties.containsKey("value.price"))
            enabled.add(RiskMeasure.Price);
        else
            disabled.add(RiskMeasure.Price);
        if (properties.containsKey("value.priceChange"))
            enabled.add(RiskMeasure.PriceChange);
        else
            disabled.add(RiskMeasure.PriceChange);
        if (properties.containsKey("value.priceChangePerc"))
            enabled.add(RiskMeasure.PriceChangePerc);
        else
            disabled.add(RiskMeasure.PriceChangePerc);
        if (properties.containsKey("value.underprice"))
            enabled.add(RiskMeasure.UnderlyingPrice);
        else
            disabled.add(RiskMeasure.UnderlyingPrice);
        if (properties.containsKey("value.conversion"))
            enabled.add(RiskMeasure.Conversion);
        else
            disabled.add(RiskMeasure.Conversion);
        if (properties.containsKey("value.value"))
            enabled.add(RiskMeasure.Value);
        else
            disabled.add(RiskMeasure.Value);
        if (properties.containsKey("value.AvgCost"))
            enabled.add(RiskMeasure.AvgCost);
        else
            disabled.add(RiskMeasure.AvgCost);
        // Per-contract measures use keys built from the enum constant name, so a constant named X
        // is enabled only by the exact, case-sensitive key col.X.
        for (RiskMeasure perContractMeasure : RiskMeasure.PERCONTRACT_RISK_MEASURES)
        {
            if (properties.containsKey("col." + perContractMeasure.name()))
                enabled.add(perContractMeasure);
            else
                disabled.add(perContractMeasure);
        }
        // The sets are handed to the profile only after every key has been read, with the enabled
        // set first and the disabled set second.
        profile.setMeasuresEnabled(true, enabled);
        profile.setMeasuresEnabled(false, disabled);
        // Assigns the field directly rather than calling setExpiryInColumn, so loading never
        // triggers profile.refresh(). A missing key resets the flag to false.
        expiryInColumn = properties.containsKey("dimension.expiry.incolumn");
    }

    /**
     * Accessor for greek method.
     * 
     * @return a RiskNavConstants.GreekAggregationMethod value
     */
    public RiskNavConstants.GreekAggregationMethod getGreekMethod()
    {
        return greekMethod;
    }

    public void setGreekMethod(RiskNavConstants.GreekAggregationMethod greekMethod)
    {
        // Stored as given, with no refresh of the profile.
        this.greekMethod = greekMethod;
    }

    public RiskNavConstants.GreekAggregationMethod getSecondaryGreekMethod()
    {
        return secondaryGreekMethod;
    }

    public void setSecondaryGreekMethod(RiskNavConstants.GreekAggregationMethod m)
    {
        secondaryGreekMethod = m;
    }

    public boolean isExpiryInColumn()
    {
        return expiryInColumn;
    }

    /**
     * Sets whether expiries are shown in columns. A change refreshes the profile.
     */
    public void setExpiryInColumn(boolean expiryInColumn)
    {
        // Returns early on no change, so calling setExpiryInColumn(false) on a fresh instance does
        // not refresh the profile.
        if (expiryInColumn == this.expiryInColumn) return;
        this.expiryInColumn = expiryInColumn;
        // Runs after the field is updated, so isExpiryInColumn already returns the new value
        // during the refresh.
        profile.refresh();
    }

    /**
     * Both methods start as SA and change only through the setters, never through loadProperties.
     */
    private RiskNavConstants.GreekAggregationMethod greekMethod = RiskNavConstants.GreekAggregationMethod.SA;
    private RiskNavConstants.GreekAggregationMethod secondaryGreekMethod = RiskNavConstants.GreekAggregationMethod.SA;
    private boolean expiryInColumn = false;

    // ===== the names the other part's callers use =====

    public RiskNavConstants.GreekAggregationMethod getGreek()
    {
        // getGreek and getAggregationMethod are both the primary method.
        return getGreekMethod();
    }

    public RiskNavConstants.GreekAggregationMethod getAggregationMethod()
    {
        return getGreekMethod();
    }

    public RiskNavConstants.GreekAggregationMethod getSecondaryAggregationMethod()
    {
        return getSecondaryGreekMethod();
    }

    public void setAggregationMethod(RiskNavConstants.GreekAggregationMethod m)
    {
        // setAggregationMethod and setAggregation both write the primary method, and
        // setSecondaryAggregationMethod and setSubAggregation both write the secondary one.
        setGreekMethod(m);
    }

    public void setAggregation(RiskNavConstants.GreekAggregationMethod m)
    {
        setGreekMethod(m);
    }

    public void setSecondaryAggregationMethod(RiskNavConstants.GreekAggregationMethod m)
    {
        setSecondaryGreekMethod(m);
    }

    public void setSubAggregation(RiskNavConstants.GreekAggregationMethod m)
    {
        setSecondaryGreekMethod(m);
    }

    /** Expiries shown in the columns are hidden from the rows. */
    public boolean isExpiryHidden()
    {
        // Same flag as isExpiryInColumn: true means expiries sit in columns.
        return isExpiryInColumn();
    }

    public void setInColumnExpiry(boolean expiryInColumn)
    {
        // Delegates to setExpiryInColumn, so a real change still refreshes the profile.
        setExpiryInColumn(expiryInColumn);
    }
}
