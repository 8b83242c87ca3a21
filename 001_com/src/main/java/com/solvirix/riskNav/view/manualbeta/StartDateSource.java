/*
 * Date provider that returns the owning DateIntervalScenarioPanel's default start date, computed
 * through callDefaultStartDate on each request.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.Date;

class StartDateSource implements DateProvider {
    final DateIntervalScenarioPanel owner;


    StartDateSource(DateIntervalScenarioPanel dateIntervalScenarioPanel) {
      owner = dateIntervalScenarioPanel;
    }


    @Override
    public Date getDate() {
      return DateIntervalScenarioPanel.callDefaultStartDate(owner);
    }
  }
