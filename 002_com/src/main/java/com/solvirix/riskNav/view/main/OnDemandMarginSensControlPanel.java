package com.solvirix.riskNav.view.main;

/**
 * Control panel of the on-demand margin sensitivity report; holds the kinds of request it sends.
 */
public class OnDemandMarginSensControlPanel {

	/**
	 * Kinds of margin sensitivity request.
	 */
	public enum RequestType {
	    /**
	     * Reordering constants changes their ordinals and the order of values().
	     */
	    Overall,
	    OrderDefaults,
	    AssetType,
	    CurrentSize
	}
}
