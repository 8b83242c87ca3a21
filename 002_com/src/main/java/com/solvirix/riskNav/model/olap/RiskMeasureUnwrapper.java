package com.solvirix.riskNav.model.olap;

import java.util.function.Function;

import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Unwrapping adapter used to remove the additional methods from the GUI tool. Removes the
 * additional methods only if the types match.
 * <p>
 * <em>Note:</em> Any other instance yields null.
 */
final class RiskMeasureUnwrapper implements Function<RiskMeasureIf, RiskMeasure> {
    @Override
    public RiskMeasure apply(final RiskMeasureIf rmi) {
        // A wrapper yields its stored measure and a core measure is returned unchanged; any other
        // implementation, including null, yields null.
        return rmi instanceof CaptionedRiskMeasure
            ? CaptionedRiskMeasure.getMeasure((CaptionedRiskMeasure) rmi)
            : (rmi instanceof RiskMeasure ? (RiskMeasure) rmi
                : null);
    }
}
