/*
 * Provides a value source that ignores its slicer id, expiry selector and filter, and always
 * answers DoubleRange.EMPTY; SlicerValueSource.DEFAULT is an instance of it.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;

/**
 * {@link SlicerValueSource} that always returns {@link DoubleRange#EMPTY}
 */
final class EmptySlicerValueSource implements SlicerValueSource
{

	@Override
	public DoubleRange valueFor(SlicerId id, ExpirySelector selector, SlicerFilter<?> filter)
	{
		return DoubleRange.EMPTY;
	}

}
