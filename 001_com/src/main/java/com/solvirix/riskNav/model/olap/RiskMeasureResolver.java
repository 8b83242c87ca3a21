package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Function;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Function object that converts an adapter entry into the corresponding
 * {@code RiskMeasure} that's held within; {@code null} for any other entry.
 *
 */
final class RiskMeasureResolver implements Function<GuiToolsIf.RiskMeasureIf, RiskMeasure>
{
	@Override
	public RiskMeasure apply(GuiToolsIf.RiskMeasureIf source)
	{
		// Captioned entries are unwrapped to their inner measure; any other implementation of the
		// interface yields null, so callers must handle null.
		return (source instanceof CaptionedRiskMeasure) ? CaptionedRiskMeasure.getMeasure((CaptionedRiskMeasure) source)
														: (source instanceof RiskMeasure) ? (RiskMeasure) source
																						  : null;
	}

} // end RiskMeasureResolver
