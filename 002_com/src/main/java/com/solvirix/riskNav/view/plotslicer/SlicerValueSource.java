package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;

/**
 * Source of slicer values
 */
public interface SlicerValueSource
{

	/**
	 * Shared stateless instance that returns DoubleRange.EMPTY for every request.
	 */
	SlicerValueSource DEFAULT = new EmptySlicerValueSource();

	/**
	 * Get slicer value
	 */
	DoubleRange valueFor(SlicerId id, ExpirySelector selector, SlicerFilter<?> filter);

}
