/*
 * Holds the scenario choice for a beta calculation as a mutable form: the default period, an
 * explicit date interval, or a relative horizon with a time unit, each with a frequency parameter.
 * The CalculationMethod constructor infers the scenario type from which fields the method has set,
 * and toCalculationMethod turns the selection back into a CalculationMethod through the matching
 * factory.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.ib.risknav.beta.CalculationMethod;

import java.util.Date;

public class BetaScenarioSelection {

   public static final BetaScenarioGuiConfig.Frequency DEFAULT_FREQUENCY = BetaScenarioGuiConfig.Frequency.DAILY;

   /**
    * Starts as DEFAULT, and the no-argument constructor leaves it so, in which case
    * toCalculationMethod passes null dates.
    */
   private BetaScenarioGuiConfig.ScenarioType scenarioType = BetaScenarioGuiConfig.ScenarioType.DEFAULT;
   private Date startDate = null;
   private Date endDate = null;
   private Integer relativeHorizon = null;
   private TimeUnit timeUnit = null;
   private String frequencyParam = null;

   public BetaScenarioSelection() {
   }

   public BetaScenarioSelection(CalculationMethod calculationMethod) {
      Date startDate = calculationMethod.getStartDate();
      Date endDate = calculationMethod.getEndDate();
      String frequencyParam = calculationMethod.getFrequencyParam();
      Integer relativeHorizon = calculationMethod.getRelativeHorizon();
      TimeUnit timeUnit = calculationMethod.getTimeUnit();

      // nothing set besides the frequency: keep the default scenario
      if (startDate == null && endDate == null && relativeHorizon == null && timeUnit == null) {
         this.frequencyParam = frequencyParam;
         return;
      }

      // Horizon is chosen only when both horizon and time unit are set; e.g. horizon 3 with no
      // time unit gives DATE_INTERVAL, keeping whatever start and end dates exist, even if both
      // are null.
      if (relativeHorizon == null || timeUnit == null) {
         scenarioType = BetaScenarioGuiConfig.ScenarioType.DATE_INTERVAL;
         this.startDate = startDate;
         this.endDate = endDate;
      } else {
         scenarioType = BetaScenarioGuiConfig.ScenarioType.HORIZON;
         this.relativeHorizon = relativeHorizon;
         this.timeUnit = timeUnit;
      }

      this.frequencyParam = frequencyParam;
   }

   public BetaScenarioGuiConfig.ScenarioType getScenarioType() {
      return scenarioType;
   }

   public void setScenarioType(BetaScenarioGuiConfig.ScenarioType scenarioType) {
      this.scenarioType = scenarioType;
   }

   public void setStartDate(Date startDate) {
      // Setters and getters copy Date values, so a caller mutating its own Date does not change
      // this selection.
      this.startDate = startDate == null ? null : new Date(startDate.getTime());
   }

   public Date getStartDate() {
      return startDate == null ? null : new Date(startDate.getTime());
   }

   public void setEndDate(Date endDate) {
      this.endDate = endDate == null ? null : new Date(endDate.getTime());
   }

   public Date getEndDate() {
      return endDate == null ? null : new Date(endDate.getTime());
   }

   public void setRelativeHorizon(Integer relativeHorizon) {
      this.relativeHorizon = relativeHorizon;
   }

   public Integer getRelativeHorizon() {
      return relativeHorizon;
   }

   public void setTimeUnit(TimeUnit timeUnit) {
      this.timeUnit = timeUnit;
   }

   public TimeUnit getTimeUnit() {
      return timeUnit;
   }

   public String getFrequencyParam() {
      return frequencyParam;
   }

   public void setFrequencyParam(String frequencyParam) {
      this.frequencyParam = frequencyParam;
   }

   public CalculationMethod toCalculationMethod() {
      // Any scenario type other than DEFAULT and DATE_INTERVAL, including null, falls to the
      // horizon branch; DEFAULT ignores stored dates and horizon and keeps only the frequency.
      if ((scenarioType == BetaScenarioGuiConfig.ScenarioType.DEFAULT)) {
         return CalculationMethod.createDatePeriodCalculationMethod(null, null, frequencyParam);
      }
      else if (scenarioType == BetaScenarioGuiConfig.ScenarioType.DATE_INTERVAL) {
         return CalculationMethod.createDatePeriodCalculationMethod(startDate, endDate, frequencyParam);
      } else {
         return CalculationMethod.createRelativeHorizonCalculationMethod(relativeHorizon, timeUnit, frequencyParam);
      }
   }
}
