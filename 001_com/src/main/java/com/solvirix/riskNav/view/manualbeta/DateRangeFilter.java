/*
 * Calendar date filter that treats the candidate day as an interval end. It checks the day against
 * a reference date taken when the filter was created, then asks the owning
 * DateIntervalScenarioPanel whether the start picker's day and the candidate day form an accepted
 * range.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.GregorianCalendar;

import riskenv.ia.GuiToolsIf.DateFilterIf;

class DateRangeFilter implements DateFilterIf {

    private final GregorianCalendar referenceDate;
    final DateIntervalScenarioPanel owner;


    DateRangeFilter(DateIntervalScenarioPanel dateIntervalScenarioPanel) {
      owner = dateIntervalScenarioPanel;
      // Captured once at construction, including the time of day, so the limit stays fixed for the
      // filter's lifetime.
      this.referenceDate = new GregorianCalendar();
    }


    @Override
    public boolean accept(int year, int month, int dayOfMonth) {
      GregorianCalendar cal = new GregorianCalendar(year, month, dayOfMonth);
      GregorianCalendar startCal =
          DateIntervalScenarioPanel.toDayCalendar(DateIntervalScenarioPanel.getStartPicker(owner).getDate());
      boolean afterLimit = isAfterLimit(cal);
      if (AccordionPanel.getScale() != 0) return afterLimit;
      // A day that fails the limit check is rejected without consulting the panel.
      if (!afterLimit) return false;

      return DateIntervalScenarioPanel.callIsWithinRange(owner, startCal, cal);
    }


    private boolean isAfterLimit(GregorianCalendar date) {
      // With getMode() 0 a day passes only when it is strictly after referenceDate. Candidate days
      // are built at midnight, so the creation day itself normally fails because the reference
      // carries a later time.
      return AccordionPanel.getMode() != 0 ? !date.after(referenceDate) : date.after(referenceDate);
    }
  }
