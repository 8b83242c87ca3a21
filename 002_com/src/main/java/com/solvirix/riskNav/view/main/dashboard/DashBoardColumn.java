package com.solvirix.riskNav.view.main.dashboard;

/**
 * Column of the dashboard; holds the column kinds.
 */
public class DashBoardColumn {

	/**
	 * Dashboard column kinds; order of constants fixes their ordinal values.
	 */
	public enum Type {
		/**
		 * New kinds added at the end keep the ordinals of existing ones.
		 */
		PNL_LIQ, GROSS_NET_EXPOSURE, ONDEMAND_MARGIN, REAL_MARGIN, CREDITLINE, VAR_ES, BETA, MARGIN_NOTES_PRICES
	}
}
