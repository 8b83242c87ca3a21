/*
 * Tests StockStatistics.sum, which adds long and short counts and amounts over several statistics,
 * skipping null entries, and recomputes net and gross rather than adding the stored values.
 */
package com.solvirix.riskNav.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.solvirix.riskNav.model.PfStockStatisticsBean.Type;

/** Long/short totals of the portfolio statistics. */
public class StockStatisticsTest {
   private static StockStatistics stats(int nLong, double longAmount, int nShort, double shortAmount) {
      StockStatistics s = new StockStatistics();
      s.setCount(Type.Long, nLong);
      s.setAmount(Type.Long, longAmount);
      s.setCount(Type.Short, nShort);
      s.setAmount(Type.Short, shortAmount);
      // A stored net of 999 that the sum must not carry over.
      s.setAmount(Type.Net, 999.0);
      return s;
   }

   @Test
   public void sumRecomputesNetAndGross() {
      StockStatistics sum = StockStatistics.sum(stats(2, 100, 1, 40), null, stats(1, 50, 3, 30));
      assertEquals(150.0, sum.getAmount(Type.Long), 0);
      // Long 100 + 50 = 150 and short 40 + 30 = 70 give net 80 and gross 220; counts of long 3 and
      // short 4 give net −1 and gross 7.
      assertEquals(80.0, sum.getAmount(Type.Net), 0);
      assertEquals(220.0, sum.getAmount(Type.Gross), 0);
      assertEquals(-1, (int) sum.getCount(Type.Net));
      assertEquals(7, (int) sum.getCount(Type.Gross));
      // An empty statistics summed with a null equals a fresh empty one.
      assertEquals(new StockStatistics(), StockStatistics.sum(new StockStatistics(), null));
   }
}
