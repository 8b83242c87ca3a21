/*
 * Immutable pair of nullable Double bounds with value equality over both; EMPTY holds two nulls
 * and is the fallback SlicerController returns when it knows no bounds.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.util.Objects;

public class RangeBounds {
   public static final RangeBounds EMPTY = new RangeBounds(null, null);
   private final Double low;
   private final Double high;

   public Double getLow() {
      return low;
   }

   public Double getHigh() {
      return high;
   }

   public RangeBounds(Double low, Double high) {
      this.low = low;
      this.high = high;
   }

   @Override
   public String toString() {
      // Null bounds print as the word null, so EMPTY shows as "null/null".
      return low + "/" + high;
   }


   @Override
   public int hashCode() {
      return Objects.hash(low, high);
   }

  @Override
  public boolean equals(Object obj) {
      if (obj == this)
         return true;
      if (obj == null || getClass() != obj.getClass())
          return false;
      RangeBounds b = (RangeBounds) obj;
      return Objects.equals(low, b.low) && Objects.equals(high, b.high);
   }
}
