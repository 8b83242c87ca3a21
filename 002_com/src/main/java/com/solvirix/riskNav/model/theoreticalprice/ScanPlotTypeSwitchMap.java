package com.solvirix.riskNav.model.theoreticalprice;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;

/**
 * Maps ScanPlotType ordinals to switch case numbers: DeltaPosition gets 1, every other type stays
 * 0, and a missing constant is ignored.
 */
class ScanPlotTypeSwitchMap {
	/** Lookup table to switch a {@link ScanPlotType}  */
	static final int[] scanPlotTypeOrdinals = new int[ScanPlotType.values().length];

	static {
		try { scanPlotTypeOrdinals[ScanPlotType.DeltaPosition.ordinal()] = 1; } catch( NoSuchFieldError e ) {}
	}
}
