package com.solvirix.riskNav.model.tps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PiecewiseLinearMapTest {
   @Test
   public void interpolatesClampsAndInverts() {
      PiecewiseLinearMap map = new PiecewiseLinearMap();
      assertEquals(2.5, map.mapForward(0.85), 1e-12);
      assertEquals(0.95, map.mapForward(1.05), 1e-12);
      assertEquals(4.0, map.mapForward(0.1), 0);
      assertEquals(0.7, map.mapForward(5), 0);
      assertEquals(0.85, map.mapInverse(2.5), 1e-12);
      assertEquals(1.3, map.mapInverse(0), 0);

      // each mapping undoes itself within its bounds
      assertEquals(0.85, map.forward().forward(2.5), 1e-12);
      assertEquals(2.5, map.forward().inverse(map.forward().forward(2.5)), 1e-12);
      assertEquals(2.5, map.inverse().forward(0.85), 1e-12);
      assertEquals(0.85, map.inverse().inverse(map.inverse().forward(0.85)), 1e-12);
   }
}
