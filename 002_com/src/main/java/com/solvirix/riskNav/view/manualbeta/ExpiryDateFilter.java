package com.solvirix.riskNav.view.manualbeta;

import java.util.GregorianCalendar;

import riskenv.ia.GuiToolsIf;

class ExpiryDateFilter implements GuiToolsIf.DateFilterIf {

	final BetaDateRangePanel owner;

	ExpiryDateFilter( BetaDateRangePanel betaDateRangePanel) {
		this.owner = betaDateRangePanel;
	}

	/**
	 * Accepts a date only if it forms a valid range with the date of the end date field.
	 */
	@Override
	public boolean accept( int year, int month, int dayOfMonth ) {
		// Calendar months count from zero, as the picker passes them.
		GregorianCalendar expiryDate = new GregorianCalendar( year, month, dayOfMonth );

		GregorianCalendar endDate = BetaDateRangePanel.toCalendar( BetaDateRangePanel.getEndDateField( owner ).getDate());
		// The candidate is the start of the range and the end date field gives its end.
		return BetaDateRangePanel.checkRange( owner, expiryDate, endDate);
	}
}
