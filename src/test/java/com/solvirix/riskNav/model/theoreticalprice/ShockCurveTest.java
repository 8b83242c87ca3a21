/*
 * Checks ShockCurve's default curve. Mapping a ratio to a price interpolates between the curve's
 * points and clamps past its ends, and priceToRatio maps back. inverted() swaps the two axes,
 * while direct() keeps them.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShockCurveTest {
   @Test
   public void interpolatesClampsAndSwapsAxes() {
      ShockCurve curve = new ShockCurve();
      assertEquals(2.5, curve.ratioToPrice(0.85), 1e-12);
      assertEquals(0.95, curve.ratioToPrice(1.05), 1e-12);
      // Past the ends the results clamp: ratio 0.5 gives price 4.0, ratio 2.0 gives 0.7, and price
      // 0.1 gives ratio 1.3.
      assertEquals(4.0, curve.ratioToPrice(0.5), 0);
      assertEquals(0.7, curve.ratioToPrice(2.0), 0);
      assertEquals(0.85, curve.priceToRatio(2.5), 1e-12);
      assertEquals(1.3, curve.priceToRatio(0.1), 0);

      CurveView inverted = curve.inverted();
      assertEquals(0.85, inverted.ratioToPrice(2.5), 1e-12);
      // The inverted view's lowest ratio, 0.7, is the curve's lowest price, and its highest price,
      // 1.3, is the curve's highest ratio.
      assertEquals(0.7, inverted.minRatio(), 0);
      assertEquals(1.3, inverted.maxPrice(), 0);
      assertEquals(2.5, curve.direct().ratioToPrice(0.85), 1e-12);
   }
}
