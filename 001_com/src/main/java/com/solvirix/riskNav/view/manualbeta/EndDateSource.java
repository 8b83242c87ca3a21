/*
 * Date provider that returns the owning DateIntervalScenarioPanel's current date through callNow
 * on every request, without caching it.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.Date;

class EndDateSource implements DateProvider {
    final DateIntervalScenarioPanel owner;


    EndDateSource(DateIntervalScenarioPanel dateIntervalScenarioPanel) {
      owner = dateIntervalScenarioPanel;
    }


    @Override
    public Date getDate() {
      return DateIntervalScenarioPanel.callNow(owner);
    }
  }
