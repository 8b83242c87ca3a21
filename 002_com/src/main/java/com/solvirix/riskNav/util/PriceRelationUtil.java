package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskenv.ia.PriceVarianceRelation;
import riskfeed.api.ContractParameterDescriptors.RelatedContractType;
import riskfeed.api.ProductPortfolioITF.ProductCategory;

/**
 * How the price of a contract moves with that of its underlying, for the price scans: the feed's
 * primary info, or for a statistical variate its related contract with the beta against it (as
 * {@link BetaDeltaUtil#buildVarianceRelation} gives it for positions).
 */
public final class PriceRelationUtil {

	private PriceRelationUtil() {
	}

	/**
	 * The contract's primary info; on the volatility tab, or for a volatility product when
	 * {@code volatilityTab} is set, a statistical variate relates to its related contract instead.
	 */
	public static PriceVarianceRelation toPriceRelation(TpsContract contract, boolean volatilityTab) {
		PriceVarianceRelation relation = contract == null ? null : contract.getPriceVarianceRelation();
		// Outside these cases, the primary info is returned as it is, null included.
		if (relation != null && (contract.getTabCategory() == TabCategory.VolatilityProducts
				|| (volatilityTab && contract.getProductCategory() == ProductCategory.Volatility))) {
			ContractID related = contract.getPairedId();
			// The switch needs a valid paired id and a related contract of the statistical variate
			// type.
			if (!ContractID.INVALID_CONID.equals(related) && hasSensitivity(contract)) {
				Double beta = getTrackerBeta(contract);
				// The underlying of the primary info is kept; a missing beta becomes NaN.
				relation = new PriceVarianceRelation(relation.undConid(), related.getConid(), beta == null ? Double.NaN : beta);
			}
		}
		return relation;
	}

	public static PriceVarianceRelation toPriceVarianceRelation(TpsContract contract, boolean volatilityTab) {
		return toPriceRelation(contract, volatilityTab);
	}

	/** The contract tracks a related contract as a statistical variate. */
	public static boolean hasSensitivity(TpsContract contract) {
		return contract != null && contract.getRelatedContract() != null
				&& RelatedContractType.StatisticalVariate == contract.getRelatedContractType();
	}

	/** Beta of the contract against the related contract it tracks; null without one. */
	public static Double getTrackerBeta(TpsContract contract) {
		// The contract's value is read as the beta only when it has a related contract.
		return contract == null || contract.getRelatedContract() == null ? null : contract.getValue();
	}
}
