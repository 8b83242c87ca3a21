/*
 * Holds four TpsPortfolioCache instances for one portfolio context, one for each combination of
 * two boolean flags. Apart from the getters and select, each method fans a single cache call out
 * to all four variants, so they receive the same updates in the same order. The order is standard,
 * reversed, adjusted, then reversedAdjusted, fixed by the variants list. Callers reach an
 * individual cache through the getters, or through select, which chooses only between standard and
 * reversedAdjusted.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.AccountKey;

import java.util.Arrays;
import java.util.List;

public class TheoreticalPriceSetGroup
{
    private final TpsPortfolioCache standard;
    private final TpsPortfolioCache reversed;
    private final TpsPortfolioCache adjusted;
    private final TpsPortfolioCache reversedAdjusted;

    /**
     * Fixed-size list from Arrays.asList; its order decides which cache receives each fanned-out
     * call first.
     */
    private final List<TpsPortfolioCache> variants;


    public TheoreticalPriceSetGroup(PortfolioContext owner)
    {
        // Every cache shares the same owner context and differs only in its pair of flags, so the
        // four cover every true/false combination.
        this.standard = new TpsPortfolioCache(owner, false, false);
        this.reversed = new TpsPortfolioCache(owner, true, false);
        this.adjusted = new TpsPortfolioCache(owner, false, true);
        this.reversedAdjusted = new TpsPortfolioCache(owner, true, true);

        this.variants = Arrays.asList(standard, reversed, adjusted, reversedAdjusted);
    }


    public TpsPortfolioCache getStandard()
    {
        return standard;
    }

    public TpsPortfolioCache getReversed()
    {
        return reversed;
    }

    public TpsPortfolioCache getAdjusted()
    {
        return adjusted;
    }

    public TpsPortfolioCache getReversedAdjusted()
    {
        return reversedAdjusted;
    }

    /**
     * False returns the standard cache and true returns reversedAdjusted, so reversed and
     * adjusted are never returned here.
     */
    public TpsPortfolioCache select(boolean reversed)
    {
        return !reversed ? this.standard : this.reversedAdjusted;
    }


    void refreshAll()
    {
        // Hierarchies are reset in all four variants, not only the one that select would return.
        for (TpsPortfolioCache cache : variants)
        {
            cache.resetHierarchy();
        }
    }

    void invalidateAll()
    {
        for (TpsPortfolioCache cache : variants)
        {
            cache.clearAggregations();
        }
    }

    void updateAll()
    {
        for (TpsPortfolioCache cache : variants)
        {
            cache.resetAggregations();
        }
    }

    void clearAll()
    {
        for (TpsPortfolioCache cache : variants)
        {
            cache.createTotalAggregation();
        }
    }

    /**
     * The flag is passed unchanged to each cache, so all variants get or create the hierarchy for
     * this expiry with the same setting.
     */
    void applyToAllWithFlag(ExpirySelection e, boolean flag)
    {
        for (TpsPortfolioCache cache : variants)
        {
            cache.getOrCreateHierarchy(e, flag);
        }
    }


    /**
     * Each cache is asked for its hierarchy for this expiry; nothing is collected from the calls.
     */
    void applyToAll(ExpirySelection e)
    {
        for (TpsPortfolioCache cache : variants)
        {
            cache.getHierarchy(e);
        }
    }


    void applyToContracts(ContractID conId)
    {
        for (TpsPortfolioCache cache : variants)
        {
            // The same contract id goes to every variant, so its positions are removed from each
            // cache.
            cache.removePositions2(conId);
        }
    }


    void applyWithQuery(ContractID conId, AccountKey key, ExpirySelection e)
    {
        for (TpsPortfolioCache cache : variants)
        {
            // The contract, account key and expiry are passed unchanged, so all four caches update
            // the same position.
            cache.updatePosition(conId, key, e);
        }
    }


    void resetAll()
    {
        for (TpsPortfolioCache cache : variants)
        {
            cache.setAllDirty();
        }
    }

    void applyToContract(ContractID id, ExpirySelection e)
    {
        for (TpsPortfolioCache cache : variants)
        {
            // Marks this contract and expiry dirty in all four caches at once.
            cache.markExpiryDirty(id, e);
        }
    }

}
