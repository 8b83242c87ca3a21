/*
 * Enumerates clearing scopes, each carrying an aggregation flag, a slicer query element, a
 * clearing-dimension name and a message tag for its lazily translated label. The compatibility and
 * inclusion checks treat All as matching everything and Total as covering IB and Away, while
 * isIncluded tests clearing-dimension index strings rather than enum values. Static factories map
 * a clearing name, or the name of a position's grandparent portfolio, to a constant, and fall back
 * to IB when nothing matches.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.util.Enums;
import com.solvirix.riskNav.util.IssuerScope;
import com.solvirix.riskNav.util.Messages;

import java.util.Set;

import riskfeed.api.RiskPositionITF;

/**
 * Enumeration of possible values for clearing
 */
@SuppressWarnings("nls")

public enum Clearing implements IssuerScope {
    /**
     * All has no slicer element and no clearing name; the null name makes isIncluded accept any
     * index, and getClearingFromClearingName maps a null name back to All.
     */
    All(true, null, null, "All"),
    IB(false, "[Clearing].[All].[IB]", "IB", "Filter.Clearing.IB"),
    Away(false, "[Clearing].[All].[away]", "away", "Filter.Clearing.Away"),
    InTransit(false, "[Clearing].[All].[in transit]", "in transit", "Filter.Clearing.InTransit"),
    Total(true, "[FilteredTotal].[IB or Away]", "IB and Away", "Total");

    private final boolean aggregated_;
    private final String slicerQueryElement_;
    private final String clearingName_;
    private final String tag_;
    /**
     * Volatile so a translation stored by one thread is seen by others; if two threads race, the
     * message lookup simply runs twice.
     */
    private volatile String translatedText_;

    Clearing(boolean aggregated, String slicerQueryElement, String clearingName, String tag) {
        aggregated_ = aggregated;
        slicerQueryElement_ = slicerQueryElement;
        clearingName_ = clearingName;
        tag_ = tag;
    }

    public boolean isAggregated() {
        return aggregated_;
    }

    public String getSlicerQueryElement() {
        return slicerQueryElement_;
    }

    public String getClearingName() {
        return clearingName_;
    }

    /**
     * Symmetric by construction: Total with IB is true here, and IB with Total passes the next two
     * checks and is true on the last line; IB with Away is false, and so is InTransit with Total.
     */
    public boolean isCompatible(Clearing other) {
        if (this == other || this == Clearing.All || other == Clearing.All)
            return true;
        if (this == Clearing.Total) {
            return (other == Clearing.IB) || (other == Clearing.Away);
        }
        if (other != Clearing.Total)
            return false;
        return (this == IB) || (this == Away);
    }

    @Override
    public boolean isAll() {
        return this == Clearing.All;
    }

    public boolean includes(Clearing other) {
        return (this == Clearing.All) ||
               (this == other) ||
               (this == Total && (other == IB || other == Away));
    }

    /**
     * @param index Index of an element in {@code clearing} dimension
     */
    public boolean isIncluded(String index) {
        // Total accepts every index except InTransit's name, e.g. "IB" gives true and "in transit"
        // gives false; Away with "IB" gives false; All with any index, even null, gives true.
        return (null == clearingName_) ||
               clearingName_.equals(index) ||
               ((this == Total) && !InTransit.getClearingName().equals(index));
    }

    /**
     * Returns translation for the clearing, lazy computed.
     */
    public String getTranslation() {
        if (translatedText_ == null)
            translatedText_ = Messages.getString(tag_);

        return translatedText_;
    }

    public static Clearing defaultClearing() {
        return IB;
    }

    /** If {@code clearing} is not {@code null} returns {@code clearing}, otherwise default value */
    public static Clearing notNull(Clearing clearing) {
        return clearing != null ? clearing : defaultClearing();
    }

    public static Clearing getClearingFromClearingName(String clearingName) {
        return getClearingFromClearingName(clearingName, defaultClearing());
    }

    /**
     * A null name yields All, not the default. Matching is exact and case-sensitive, so "IB and
     * Away" yields Total, while "ib" or any unknown name yields defaultClearing.
     */
    public static Clearing getClearingFromClearingName(String clearingName, Clearing defaultClearing) {
        if (clearingName == null)
            return All;

        for (Clearing value : values()) {
            if (clearingName.equals(value.clearingName_))
                return value;
        }

        return defaultClearing;
    }

    public static Clearing getClearingFromPosition(RiskPositionITF riskPosition) {
        // Reads the portfolio two levels above the position, so both parent portfolios must be
        // non-null.
        return getClearingFromPortfolioName(riskPosition.getParentPortfolio().getParentPortfolio().getPortfolioName());
    }

    public static Clearing getClearingFromPortfolioName(String portfolioName) {
        // Any name matching neither suffix, including null, yields IB.
        if (testPfSuits("DVP Portfolio", portfolioName))
            return InTransit;
        if (testPfSuits("Away Portfolio", portfolioName))
            return Away;
        return IB;
    }

    /**
     * Tests if {@code pfName} equals to {@code pfSuffix} or is an OSA portfolio name that ends with {@code pfSuffix}
     */
    private static boolean testPfSuits(String pfSuffix, String pfName) {
        // An exact match covers a plain portfolio; otherwise the name must be an OSA portfolio
        // name that ends with the suffix. A null name fails both tests and returns false.
        if (pfSuffix.equals(pfName))
            return true;

        // test OSAs
        return pfName != null && OsaType.isOsaPortfolioName(pfName) && pfName.endsWith(pfSuffix);
    }

    /**
     * Holds only the three concrete clearings, leaving out the aggregated All and Total.
     */
    public static final Set<Clearing> TYPES = Enums.asSet(IB, Away, InTransit);
}
