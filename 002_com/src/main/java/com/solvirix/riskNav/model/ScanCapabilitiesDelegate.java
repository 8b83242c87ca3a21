/*
 * Wraps another ScanCapabilities and forwards isCombo, isReadOnly, isHedgeable, isTradable,
 * isPriceScanned, isFrozen, isDisplayed and isExpired to it. The marginable, shortable,
 * exercisable, settled, priced and locked flags are not overridden, so they return the interface
 * default false whatever the wrapped object says. As a result, hasAnyFlag on this wrapper reduces
 * to isCombo or isExpired of the wrapped object.
 */
package com.solvirix.riskNav.model;

import riskenv.ia.PriceScanIf.PriceScanType;

final class ScanCapabilitiesDelegate 
implements ScanCapabilities
{
	final ScanCapabilities delegate;
	
		
	ScanCapabilitiesDelegate(ScanCapabilities scanCaps)
	{
		delegate = scanCaps;
	}
	
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isCombo()
	 */
	@Override
	public boolean isCombo()
	{
		// This returns the delegate's isCombo result.
		return delegate.isCombo();
	}
	
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isReadOnly()
	 */
	@Override
	public boolean isReadOnly()
	{
		return delegate.isReadOnly();
	}
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isHedgeable()
	 */
	@Override
	public boolean isHedgeable()
	{
		return delegate.isHedgeable();
	}
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isTradable()
	 */
	@Override
	public boolean isTradable()
	{
		return delegate.isTradable();
	}
	
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isPriceScanned()
	 */
	@Override
	public boolean isPriceScanned()
	{
		return delegate.isPriceScanned();
	}
	
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isFrozen()
	 */
	@Override
	public boolean isFrozen()
	{
		return delegate.isFrozen();
	}
	
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isDisplayed()
	 */
	@Override
	public boolean isDisplayed()
	{
		return delegate.isDisplayed();
	}
	
	
	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#isExpired()
	 */
	@Override
	public boolean isExpired()
	{
		return delegate.isExpired();
	}


	/* 
	 * @see com.solvirix.riskNav.model.ScanCapabilities#supportsPriceScan(riskenv.ia.PriceScanIf.PriceScanType)
	 */
	@Override
	public boolean supportsPriceScan(PriceScanType type)
	{
		// Only the price-grid up and down types consult the wrapped object; any other type,
		// including null, returns false.
		if (type == PriceScanType.PS_TYPE_PRICE_GRID_UP || type == PriceScanType.PS_TYPE_PRICE_GRID_DOWN)
		{
			return delegate.isExpired();
		}
		return false;
	}
}
