/*
 * Tests ScenarioBracket, which locates a target price among a scan's prices as two indexes and a
 * weight. It also tests ScenarioKey's ordering, equality and text on keys built from a small brief
 * margin report parsed from XML.
 */
package com.solvirix.riskNav.margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.ib.risknav.odm.briefmargin.BriefMarginUtils;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.ib.risknav.odm.briefmargin.PriceScanScenario;
import com.ib.risknav.odm.briefmargin.Scenario;
import com.ib.risknav.odm.briefmargin.ScenarioGroup;

/** Margin scenarios: bracketing a price within a scan, and the order of scenario keys. */
public class ScenarioTest {
   /**
    * Every bracket uses the scan 90, 100, 110 at indexes 0, 1, 2; its text reads
    * [lower;upper;weight].
    */
   private static String bracket(boolean active, double target) {
      return new ScenarioBracket(active, target, new PriceScanScenario(new double[] { 90, 100, 110 })).toString();
   }

   @Test
   public void bracketInterpolatesAndExtrapolatesOnlyWhenActive() {
      // Inside the scan the weight goes to the lower index: 105 gives (110 − 105) / 10 = 0.5, and
      // an exact hit on 100 gives index 1 twice with weight 1.
      assertEquals("[1;2;0.5]", bracket(false, 105));
      assertEquals("[1;1;1.0]", bracket(false, 100));
      // Outside the scan an active bracket extrapolates from the nearest two prices: 80 gives (100
      // − 80) / 10 = 2.0 on index 0 and 120 gives (110 − 120) / 10 = −1.0 on index 1. An inactive
      // bracket gives NaN, with index −1 below the scan and the last index twice above it.
      assertEquals("[0;1;2.0]", bracket(true, 80));
      assertEquals("[-1;0;NaN]", bracket(false, 80));
      assertEquals("[1;2;-1.0]", bracket(true, 120));
      assertEquals("[2;2;NaN]", bracket(false, 120));
   }

   @Test
   public void keysSortTomsFirstThenByNameDescending() throws Exception {
      // One segment S and one class group, with group Up holding scenarios 1 'b', 2 'a' and 3 'a',
      // and group TOMS holding scenario 4.
      ClassGroup cg = BriefMarginUtils.getMarginBriefReport("<BriefMarginReport><Segment name='S'>"
            + "<ClassGroup name='CG' baseConid='1'><ScenarioGroup name='Up'><Scenario id='1' name='b'/><Scenario id='2' name='a'/>"
            + "<Scenario id='3' name='a'/></ScenarioGroup><ScenarioGroup name='TOMS'><Scenario id='4' name='z'/></ScenarioGroup>"
            + "</ClassGroup></Segment></BriefMarginReport>").getSegments().get(0).getClassGroups().get(0);
      List<ScenarioKey> keys = new ArrayList<>();
      for (ScenarioGroup g : cg.getGroups()) {
         for (Scenario s : g.getScenarios()) keys.add(new ScenarioKey(g, s));
      }
      Collections.sort(keys);
      List<Integer> ids = new ArrayList<>();
      for (ScenarioKey k : keys) ids.add(k.getScenarioId());
      // TOMS comes before Up; within Up, name 'b' precedes 'a', and the two 'a' scenarios end as 2
      // then 3.
      assertEquals(List.of(4, 1, 2, 3), ids);
      // The text form is segment@group@name#id.
      assertEquals("S@Up@b#1", keys.get(1).toString());

      // a key is its segment, group and scenario id; the scenario's name is not part of it
      ScenarioGroup up = cg.getGroups().get(0);
      assertEquals(keys.get(1), new ScenarioKey(up, new Scenario(1, "renamed", "", null, false)));
      assertNotEquals(keys.get(1), new ScenarioKey(up, new Scenario(2, "b", "", null, false)));
   }
}
