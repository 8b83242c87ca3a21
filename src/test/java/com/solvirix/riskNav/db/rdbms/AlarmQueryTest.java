/*
 * Runs AlarmQuery.execute against a small EquityRisk table, which is opened once for the class,
 * and checks which measures fire. Each test builds an AlarmGroup from an AlarmKey and its
 * AlarmConditions through the two helpers. fired also checks that the returned trigger flag agrees
 * with the set of measures that execute filled. The contract key narrows the rows to one contract,
 * while the all-null key takes the whole portfolio.
 */
package com.solvirix.riskNav.db.rdbms;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.model.alarm.AlarmCondition.ConditionOperator;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmKey;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/** Position alarms evaluated on the risk table: the rows of the alarm's portfolio, each condition on its own column. */
public class AlarmQueryTest {
   /**
    * Shared by every test: tables opens it before any test runs and close shuts it after the last,
    * and the tests only read from it.
    */
   private static Connection c;

   @BeforeClass
   public static void tables() throws Exception {
      c = RiskTables.open("alarmquery", TableNames.Equity);
      // Four rows: contracts 5 and 6 plain in portfolio 0, contract 5 again under combo key 'CK'
      // in portfolio 0, and contract 5 in portfolio 1. The last two carry delta 100 and vega -50,
      // so counting either of them would change the contract test's outcome.
      RiskTables.insert(c, "EquityRisk", "conId, comboKey, pfId, size, delta, vega, ttm, conversion, exposure",
            "(5, NULL, 0, 10, 6, 2, 4, 2, 300, 9, 0, 'A', 0), (6, NULL, 0, -4, 1, 1, 4, 2, 100, 9, 0, 'B', 0),"
            + " (5, 'CK', 0, 1, 100, -50, 4, 1, 0, 9, 0, 'A', 0), (5, NULL, 1, 1, 100, -50, 4, 1, 1000, 9, 0, 'A', 0)");
   }

   @AfterClass
   public static void close() throws Exception {
      c.close();
   }

   private static AlarmCondition condition(RiskMeasure m, ConditionOperator op, double threshold, GreekAggregationMethod method) {
      AlarmCondition cond = new AlarmCondition(m);
      cond.setOperator(op);
      cond.setThreshold(threshold);
      cond.setAggregationMethod(method);
      return cond;
   }

   private static Set<RiskMeasure> fired(AlarmKey key, AlarmCondition... conditions) {
      AlarmGroup g = new AlarmGroup(key);
      for (AlarmCondition cond : conditions) g.addCondition(cond);
      Set<RiskMeasure> measures = new HashSet<>();
      boolean triggered = AlarmQuery.execute(c, g, "Real", measures);
      // The boolean result must agree with the filled set: it is true exactly when at least one
      // measure fired.
      assertEquals(!measures.isEmpty(), triggered);
      return measures;
   }

   @Test
   public void contractAlarmSumsItsOwnRowsOnlyAndAdjustsVegaByTimeToMaturity() {
      AlarmKey key = AlarmKey.create(TabCategory.Equity, new ContractID(9), null, null, new ContractID(5), null, null);
      // Delta 6 is above 5 and Vega 2 is not below 0, so Vega stays out. Had the combo row or the
      // portfolio 1 row been summed in, vega would be negative and Vega would fire too.
      assertEquals(Set.of(RiskMeasure.Delta, RiskMeasure.VegaAdj2), fired(key, condition(RiskMeasure.Delta, ConditionOperator.Greater, 5, null),
            condition(RiskMeasure.Vega, ConditionOperator.Less, 0, null), condition(RiskMeasure.VegaAdj2, ConditionOperator.Greater, 0.9, null)));
   }

   @Test
   public void portfolioAlarmWeighsGreeksByConversionAndKeepsColumnsInLine() {
      AlarmKey key = AlarmKey.create(TabCategory.Equity, null, null, null, null, null, null);
      // The thresholds bracket the sums: DeltaDollars fires above 799 but not above 801, so it
      // lies between them, while the SA delta exceeds 113.
      assertEquals(Set.of(RiskMeasure.Delta), fired(key, condition(RiskMeasure.Delta, ConditionOperator.Greater, 113, GreekAggregationMethod.SA),
            condition(RiskMeasure.DeltaDollars, ConditionOperator.Greater, 801, null)));
      assertEquals(Set.of(RiskMeasure.DeltaDollars), fired(key, condition(RiskMeasure.Gamma, ConditionOperator.Greater, 1, GreekAggregationMethod.NONE),
            condition(RiskMeasure.DeltaDollars, ConditionOperator.Greater, 799, null)));
   }

   @Test
   public void portfolioAlarmWithAMeasureWithoutFragmentStillEvaluatesItsOtherConditions() {
      AlarmKey key = AlarmKey.create(TabCategory.Equity, null, null, null, null, null, null);
      // RW gives no fragment for Delta, yet the group still reports DeltaDollars above 799 instead
      // of failing as a whole.
      assertEquals(Set.of(RiskMeasure.DeltaDollars), fired(key, condition(RiskMeasure.Delta, ConditionOperator.Greater, 1, GreekAggregationMethod.RW),
            condition(RiskMeasure.DeltaDollars, ConditionOperator.Greater, 799, null)));
   }
}
