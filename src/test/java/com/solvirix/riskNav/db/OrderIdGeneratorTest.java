package com.solvirix.riskNav.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Ids of hedge/combo orders: one per key, date * 1000 + sequence, the sequence wrapping at 1000. */
public class OrderIdGeneratorTest {
   @Test
   public void oneIdPerKeyAndSequenceWraps() {
      OrderIdGenerator ids = new OrderIdGenerator();
      assertEquals(20240101000L, ids.nextId("a", 20240101));
      assertEquals(20240101001L, ids.nextId("b", 20240101));
      // A key already seen keeps its first id, whatever the date.
      assertEquals(20240101000L, ids.nextId("a", 20240102));
      for (int i = 2; i < 1000; i++) ids.nextId("k" + i, 1);
      // Sequences 0 and 1 went to a and b, and k2 to k999 take 2 to 999, so the next wraps to 0: 1
      // * 1000 + 0 = 1000.
      assertEquals(1000L, ids.nextId("wrapped", 1));
   }
}
