package com.solvirix.riskNav.util;

import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum RiskNavConstants$GreekAggregationMethod {
		/**
		 * NONE has an empty MDX suffix, so the base measure name is used unchanged.
		 */
		NONE(Messages.translate("None"), ""), 
		SA(Messages.translate("AggMethod.StraightAdd"), " Sa"), 
		PC(Messages.translate("AggMethod.PerfectColleration"), " Pc"), 
		SPM(Messages.translate("AggMethod.SamePercentageMove"), " Spm"),
		/**
		 * Unlike SA, PC and SPM, this suffix has no leading space.
		 */
		BW(Messages.translate("AggMethod.BetaWeighted"), "Bw"),
		RW(Messages.translate("AggMethod.ReferenceWeighted"), "Rw");
		
		private final String caption_;
		private final String mdxSuffix_;
		RiskNavConstants$GreekAggregationMethod(final String caption, final String mdxSuffix) {
			caption_ = caption;
			mdxSuffix_ = mdxSuffix;
		}
		
		public String getMdxSuffix() {
			return mdxSuffix_;
		}
		
		public String getCaption() {
			return caption_;
		}
		
		/** @return true for those method which require specification of reference contract */
		public boolean needsReferenceContract() {
			// NEEDS_REFERENCE_CONTRACT is initialised after the constants, so this must not be
			// called from an enum constructor.
			return NEEDS_REFERENCE_CONTRACT.contains(this);
		}
		
		// determines whether risk measure is compatible with this method 
		public boolean isRiskMeasureCompatible(RiskMeasure riskMeasure) {
				// NONE is always compatible; any other method is left to the risk measure.
				return this == NONE ? true : riskMeasure.isSupported(this);
		}
		
		
		// some methods require reference contract (beta)
		private static final Collection<RiskNavConstants$GreekAggregationMethod> NEEDS_REFERENCE_CONTRACT 
				= Arrays.asList(BW, RW);
		
		// features flag disables some methods
		public static final Set<RiskNavConstants$GreekAggregationMethod> SUPPORTED_METHODS = fillSupportedMethods();
		/**
		 * Starts from every method and drops those whose feature flag is off; the flags are read
		 * once, at class load.
		 */
		private static Set<RiskNavConstants$GreekAggregationMethod> fillSupportedMethods() {
			Set<RiskNavConstants$GreekAggregationMethod> supported = EnumSet.allOf(RiskNavConstants$GreekAggregationMethod.class);
			if (!FeatureFlags.isBetaWeightedEnabled()) {
				supported.remove(BW);
			}
			if(!FeatureFlags.isReferenceWeightedEnabled()) {
				supported.remove(RW);
			}
			// Unmodifiable, so a flag turned on later cannot add a method back.
			return Collections.unmodifiableSet(supported);
		}
		
	}
