/*
 * Immutable pair of a slicer id and the value its SlicerSetting held when the snapshot was made,
 * with equality and hashing on both so snapshots can act as keys.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.util.Objects;

import java.math.BigDecimal;

public class SlicerSnapshot {
   private final SlicerId slicerId;
   private final BigDecimal value;

   public SlicerId getSlicerId() {
      return slicerId;
   }

   public BigDecimal getValue() {
      return value;
   }

   SlicerSnapshot(SlicerSetting setting) {
      this.slicerId = SlicerSetting.slicerIdOf(setting);
      this.value = setting.getValue();
   }

   @Override
   public int hashCode() {
      return Objects.hash(value, slicerId);
   }

  @Override
  public boolean equals(Object obj) {
      if (obj == this)
         return true;
      if (obj == null || obj.getClass() != getClass())
          return false;
      SlicerSnapshot that = (SlicerSnapshot) obj;
      // Values are compared with BigDecimal.equals, so 2.5 and 2.50 make different snapshots.
      return this.slicerId == that.slicerId && this.value.equals(that.value);
   }

   public String format(int sign) {
      return SlicerSetting.formatPercent(sign, value);
   }

   @Override
   public String toString() {
      return slicerId + ":" + value;
   }
}
