package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.DefaultCentralPo;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import riskenv.Directory;

import riskfeed.api.RiskFeedITF;

/**
 * The scan settings of a tab's price-set manager: the name its contracts' price sets are looked
 * up under, and the confidence of a contract at the portfolio's confidence level (the feed gives
 * one value per level; INVALID_CONID stands for the reference).
 */
public class TpsSettings
{
    private final Portfolio portfolio;

    public TpsSettings(Portfolio portfolio)
    {
        this.portfolio = portfolio;
    }

    public String getName()
    {
        String name = portfolio.getName();
        // A portfolio with no name gives a null name. Any other name is passed through
        // DefaultCentralPo.escape before it is used as the lookup name.
        return name == null ? null : DefaultCentralPo.escape(name);
    }

    public double getConfidence(ContractID conid)
    {
        RiskFeedITF feed = Directory.getInstance().getIaAdapter().getRiskFeed();
        Confidence level = portfolio.getSettings().getConfidence();
        Double[] values = feed == null ? null
            : ContractID.INVALID_CONID.equals(conid) ? feed.getBaseRefConfidence() : feed.getConfidence(conid);
        // The confidence level's ordinal indexes the feed's array. NaN stands for no feed, no
        // level, an array too short for that index, or a null entry at it.
        if (values == null || level == null || values.length <= level.ordinal() || values[level.ordinal()] == null)
            return Double.NaN;
        return values[level.ordinal()];
    }
}
