package com.solvirix.riskNav.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The saved text form of a market scenario and of a price scenario. */
public class ScenarioTextTest {
   @Test
   public void savedScenarioReadsBack() {
      MarketScenario market = new MarketScenario();
      market.setKind(2);
      market.setPrice(101.5);
      market.setInterestRate(4);
      MarketScenario readMarket = MarketScenario.fromExportString(MarketScenario.toExportString(market));
      assertEquals("2;101.5;NaN;4", MarketScenario.toExportString(readMarket));

      PriceScenario price = new PriceScenario();
      price.setId(7);
      price.setVolatility(0.2);
      price.setRate(3);
      PriceScenario readPrice = PriceScenario.parse(PriceScenario.serialize(price));
      assertEquals("7;NaN;0.2;3", PriceScenario.serialize(readPrice));
   }

   @Test
   public void unreadableTextGivesEmpty() {
      // none, too few fields, unset kind/id, a bad number
      for (String text : new String[] { null, "1;2.0;3.0", "0;1.0;2.0;3", "1;x;2.0;3", "1;1.0;2.0;3.5" }) {
         assertSame(text, MarketScenario.EMPTY, MarketScenario.fromExportString(text));
         assertSame(text, PriceScenario.EMPTY, PriceScenario.parse(text));
      }
   }
}
