/*
 * Lists five scenario kinds, each carrying a name prefix, a debug id, a legend label and a feature
 * key. createPrefix builds a portfolio-name prefix from the kind's prefix, a number from a
 * process-wide counter, "@@", the category name and a closing "%". getSplittedRealPfNameFromOSA
 * splits such a name back at "%". isOsaPortfolioName tests for the shared leading prefix.
 * visitAllOsaPortfolioObserver walks a portfolio's contract sets and passes each existing scenario
 * portfolio to a consumer.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.legend.PlotLegend;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import riskfeed.api.ProductPortfolioITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;

@SuppressWarnings("unused")
public enum OsaType
{
    Regular(
            "@@OSA@",
            "regularOSA",
            PlotLegend.DATE_SCENARIO_LABEL,
            "CustomScenario.Expiry"),
    MostRecent(
            "@@OSA@MR@",
            "recentOSA",
            PlotLegend.MOST_RECENT_LABEL,
            "CustomScenario.MostRecent"),
    CustomDate(
            "@@OSA@CM@",
            "customDateOSA",
            PlotLegend.DATE_SCENARIO_LABEL,
            "CustomScenario.CustomDate"),
    VolCoordinated(
            "@@OSA@VC@",
            "volCoordOSA",
            PlotLegend.VOL_COORD_SCENARIO_LABEL,
            "CustomScenario.VolCoord"),
    ClsVolCoordinated(
            "@@OSA@CVC@",
            "clsVvolCoordOSA",
            PlotLegend.CLS_VOL_COORD_SCENARIO_LABEL,
            "CustomScenario.VolCoordCls");

    /**
     * All five kinds in declaration order, read-only. visitAllOsaPortfolioObserver iterates this
     * collection.
     */
    public final static Collection<OsaType> VALUES =
            Collections.unmodifiableSet(EnumSet.allOf(OsaType.class));
    /**
     * Shared by every kind and every thread. It starts at 0 and only grows, so each created prefix
     * carries a distinct number.
     */
    private static final AtomicLong globalScenarioId_ = new AtomicLong(0);

    private final String prefix_;
    private final String debugID_;
    private final String legendName_;
    private final String featureID_;

    public static long createGlobalScenarioId()
    {
        return globalScenarioId_.getAndIncrement();
    }

    OsaType(String prefix, String debugID, String legendName, String featureID)
    {
        this.prefix_ = prefix;
        this.debugID_ = debugID;
        this.legendName_ = legendName;
        this.featureID_ = featureID;
    }

    public String getPrefix()
    {
        return prefix_;
    }

    public String getDebugID()
    {
        return debugID_;
    }

    public String getLegendName()
    {
        return legendName_;
    }

    public String getFeatureID()
    {
        return featureID_;
    }

    public String createPrefix(ProductPortfolioITF.ProductCategory prodCategory)
    {
        return createPrefix(prodCategory != null ? prodCategory.name() : "");
    }

    public String createPrefix(RiskNavConstants.TabCategory tabCategory)
    {
        return createPrefix(tabCategory != null ? tabCategory.name() : "");
    }

    private String createPrefix(String category)
    {
        return prefix_ + createGlobalScenarioId() + "@@" + category + "%";
    }

    /**
     * Splits at "%". A name with exactly one inner "%" returns the part up to and including it,
     * then the rest. With no "%", or only a trailing one (split drops the trailing empty string),
     * the result is null plus the whole name. More than one "%" logs a warning and gives the same
     * fallback.
     */
    public static String[] getSplittedRealPfNameFromOSA(final String pfName)
    {
        String[] res = {null, pfName};
        final String[] splitted = pfName.split("\\%");
        if (splitted.length == 2)
        {
            res[0] = splitted[0] + "%";
            res[1] = splitted[1];
        }
        else if (splitted.length > 2)
        {
            LogWriter.Warn(OsaType.class, "Invalid OSA Name", pfName);
        }
        String[] result = new String[2];
        result[0] = res[0];
        result[1] = res[1];
        return result;
    }


    /**
     * Passes every OSA portfolio of the given portfolio's contract sets to the consumer.
     */
    public static void visitAllOsaPortfolioObserver(final Portfolio pf, Consumer<Portfolio> consumer)
    {
        if (pf == null)
        {
            return;
        }

        // Each non-null contract set is asked for its portfolio of every kind, in VALUES order,
        // and absent portfolios are skipped.
        for (OsaPortfolio cs : pf.getContractSetGroup().getContractSets())
        {
            if (cs != null)
            {
                for (OsaType osaType : OsaType.VALUES)
                {
                    Portfolio mr = cs.getOsaPortfolio(osaType);
                    if (mr != null)
                    {
                        consumer.accept(mr);
                    }
                }
            }
        }
    }

    //@formatter:off
    public static boolean isOsaPortfolioName(String name)
    {
        // Every kind's prefix begins with the Regular prefix, so this matches names of all five
        // kinds.
        return name != null && name.startsWith(Regular.prefix_);
    }
    //@formatter:on

}
