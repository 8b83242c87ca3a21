package com.solvirix.riskNav.db;

import riskfeed.api.ContractRiskITF;
import riskfeed.api.ExtendedAttributeDescriptor;
import riskfeed.api.RiskMeasureITF;

/**
 * Reads single values out of the risk measures the feed delivers for a contract.
 */
public final class RiskMeasureValues {

    private RiskMeasureValues() {
    }

    /** @return the value of the measure under the descriptor, null where the measure or the value is missing */
    public static Double getDoubleValue(RiskMeasureITF measure, ExtendedAttributeDescriptor<Double> descriptor) {
        // A null measure gives null without asking the feed.
        return measure == null ? null : measure.getExtendedAttribute(descriptor);
    }

    /**
     * @return the value of the descriptor for the contract's ultimate underlying; a contract priced
     *         theoretically carries the value in its own measure
     */
    public static Double getUnderlyingValue(ContractRiskITF contractRisk, ExtendedAttributeDescriptor<Double> descriptor,
            boolean useTheoretical) {
        if (contractRisk == null) return null;
        // A theoretical price reads the contract's own measure; otherwise the ultimate
        // underlying's, which can be missing and then gives null.
        ContractRiskITF source = useTheoretical ? contractRisk : contractRisk.getGenericUltimateUnderlyingRisk();
        return source == null ? null : getDoubleValue(source.getRiskMeasure(), descriptor);
    }
}
