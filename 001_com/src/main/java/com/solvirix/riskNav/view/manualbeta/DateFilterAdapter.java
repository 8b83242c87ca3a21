/*
 * Calendar date filter that treats the candidate day as an interval start and accepts it when the
 * owning panel's range check passes against the end picker's date, truncated to a day.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.GregorianCalendar;

import riskenv.ia.GuiToolsIf.DateFilterIf;

class DateFilterAdapter implements DateFilterIf {
    final DateIntervalScenarioPanel owner;


    DateFilterAdapter(DateIntervalScenarioPanel dateIntervalScenarioPanel) {
      owner = dateIntervalScenarioPanel;
    }


    @Override
    public boolean accept(int year, int month, int dayOfMonth) {
      // The month is passed straight to GregorianCalendar, so it is zero-based (0 is January).
      GregorianCalendar cal = new GregorianCalendar(year, month, dayOfMonth);
      GregorianCalendar endCal =
          DateIntervalScenarioPanel.toDayCalendar(DateIntervalScenarioPanel.getEndPicker(owner).getDate());
      return DateIntervalScenarioPanel.callIsWithinRange(owner, cal, endCal);
    }
  }
