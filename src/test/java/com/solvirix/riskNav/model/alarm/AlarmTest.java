/*
 * Tests alarm conditions and groups. A condition compares a value with its operator and threshold
 * and keeps the outcome. A group reports a trigger while it is active and a triggered condition is
 * not stale. A group round-trips through both its XML text and its serialized form. A host adapter
 * on the sample feed is installed once, if none is set.
 */
package com.solvirix.riskNav.model.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.alarm.AlarmCondition.ConditionOperator;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import host.Main;
import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FileRiskFeed;

/** Alarm conditions against a value, when a group counts as fired, and a saved alarm read back. */
public class AlarmTest {
   @BeforeClass
   public static void host() throws Exception {
      if (Directory.getInstance().getIaAdapter() == null)
         Directory.getInstance().setIaAdapter(new HostAdapter(new FileRiskFeed(Paths.get(Main.SAMPLE))));
   }

   /**
    * The threshold is a Double; with a null threshold the condition did not fire even for 1e9.
    */
   private static AlarmCondition condition(RiskMeasure m, ConditionOperator op, Double threshold) {
      AlarmCondition c = new AlarmCondition(m);
      c.setOperator(op);
      c.setThreshold(threshold);
      return c;
   }

   private static AlarmGroup group(AlarmCondition... conditions) {
      // Every group here uses one key: the Equity tab and contract 7, with the other key parts
      // null.
      AlarmGroup g = new AlarmGroup(AlarmKey.create(TabCategory.Equity, new ContractID(7), null, null, null, null, null));
      for (AlarmCondition c : conditions) g.addCondition(c);
      return g;
   }

   @Test
   public void conditionsFirePastTheirThresholdAndGroupsOnlyWhenActiveAndFresh() {
      AlarmCondition above = condition(RiskMeasure.Delta, ConditionOperator.Greater, 5.0);
      AlarmCondition below = condition(RiskMeasure.Vega, ConditionOperator.LessOrEqual, -1.0);
      // Greater is strict, so 5 against a threshold of 5 does not fire, and NaN does not fire
      // either.
      assertFalse(above.evaluate(5));
      assertFalse(above.evaluate(Double.NaN));
      // LessOrEqual includes the threshold itself.
      assertTrue(below.evaluate(-1));
      assertFalse(condition(RiskMeasure.Gamma, ConditionOperator.Greater, null).evaluate(1e9));

      AlarmGroup g = group(above, below);
      // These evaluations leave above triggered and below clear, and the group reads those stored
      // outcomes.
      assertTrue(above.evaluate(6));
      assertFalse(below.evaluate(0));
      assertFalse(g.anyConditionTriggered());
      g.setActive(true);
      assertTrue(g.anyConditionTriggered());
      // containsMeasure answers for the triggered condition's measure: Vega belongs to the group,
      // but its condition is clear.
      assertTrue(g.containsMeasure(RiskMeasure.Delta));
      assertFalse(g.containsMeasure(RiskMeasure.Vega));
      // Marking the only triggered condition stale clears the group's trigger without evaluating
      // again.
      above.setStale(true);
      assertFalse(g.anyConditionTriggered());
   }

   @Test
   public void savedAlarmReadsBackInBothFormats() throws Exception {
      AlarmGroup g = group(condition(RiskMeasure.Delta, ConditionOperator.Greater, 5.0),
            condition(RiskMeasure.Vega, ConditionOperator.LessOrEqual, -1.5));
      g.setEnabled(false);
      g.setPlaySound(true);
      g.setPortfolioName("Main");
      // Both forms must restore the key, the conditions in order, the flags and the portfolio
      // name; fromXml and deserialize get null for their other two arguments.
      for (AlarmGroup back : new AlarmGroup[] { AlarmGroup.fromXml(g.toString(), null, null),
            AlarmGroup.deserialize(g.serialize(), null, null) }) {
         assertEquals(g.getKey(), back.getKey());
         assertArrayEquals(g.getConditions(), back.getConditions());
         assertFalse(back.isEnabled());
         // showPopup was not set on the original group, yet it reads back true.
         assertTrue(back.getPlaySound() && back.getShowPopup());
         assertEquals("Main", back.getPortfolioName());
      }
   }
}
