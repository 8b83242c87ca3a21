package com.solvirix.riskNav.view.manualbeta;

import java.util.GregorianCalendar;

import riskenv.ia.GuiToolsIf;

class PastDateFilter implements GuiToolsIf.DateFilterIf {

	private final GregorianCalendar now;
	final BetaDateRangePanel owner;

	PastDateFilter(BetaDateRangePanel selectionPanel) {
		this.owner = selectionPanel;
		// The time is captured once at construction, so "today" does not move forward while the
		// filter lives.
		this.now = new GregorianCalendar();
	}

	/**
	 * The date must not be after today and must form a valid range with the date of the start date field.
	 */
	@Override
	public boolean accept( int year, int month, int day ) {
		GregorianCalendar candidate = new GregorianCalendar( year, month, day );

		GregorianCalendar startDate = BetaDateRangePanel.toCalendar( BetaDateRangePanel.getStartDateField( owner ).getDate());
		// Dates after the captured time are refused before the range check.
		if ( !isNotAfterNow( candidate )) {
			return false;
		}

		return BetaDateRangePanel.checkRange( owner, startDate, candidate);
	}

	private boolean isNotAfterNow( GregorianCalendar date ) {
		return !date.after( now );
	}
}
