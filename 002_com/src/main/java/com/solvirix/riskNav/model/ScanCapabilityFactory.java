/*
 * Wraps capabilities in a ScanCapabilitiesDelegate while exposing only the public interface type.
 */
package com.solvirix.riskNav.model;

public class ScanCapabilityFactory 
{
	public static ScanCapabilities wrap(ScanCapabilities scanCaps)
	{
		return new ScanCapabilitiesDelegate(scanCaps);
	}
}
