package com.solvirix.riskNav.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The saved text form of a price scenario. */
public class ScenarioTextTest {
   @Test
   public void savedScenarioReadsBack() {
      PriceScenario price = new PriceScenario();
      price.setId(7);
      price.setVolatility(0.2);
      price.setRate(3);
      PriceScenario readPrice = PriceScenario.parse(PriceScenario.serialize(price));
      // The second field is never set and reads back as NaN. A rate of 3 is written without a
      // fraction.
      assertEquals("7;NaN;0.2;3", PriceScenario.serialize(readPrice));
   }

   @Test
   public void unreadableTextGivesEmpty() {
      // none, too few fields, unset id, a bad number
      for (String text : new String[] { null, "1;2.0;3.0", "0;1.0;2.0;3", "1;x;2.0;3", "1;1.0;2.0;3.5" }) {
         // assertSame is used because every failure returns the one shared EMPTY instance. A rate
         // of 3.5 also fails, so the last field must be a whole number.
         assertSame(text, PriceScenario.EMPTY, PriceScenario.parse(text));
      }
   }
}
