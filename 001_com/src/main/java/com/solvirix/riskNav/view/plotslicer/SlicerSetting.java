/*
 * Mutable state of one slicer: a value that setValue normalizes to non-negative with two decimals,
 * an enabled flag, a flagged mark and a set of SelectionHandler listeners. Value and flag changes
 * call update on each listener, while enabled changes call onDetach. Each setter returns early
 * when nothing changes, so listeners hear only real changes. Snapshots copy the id and value for
 * comparison and storage elsewhere.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.util.Objects;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the value and state of a single slicer and notifies its listeners
 * of changes.
 */
public class SlicerSetting {

   public static final int SCALE = 2;
   /**
    * Copy-on-write set lets a listener add or remove itself during notification without a
    * concurrent modification error, and it ignores duplicates.
    */
   private final Set<SelectionHandler> listeners = new CopyOnWriteArraySet<>();
   private final SlicerId slicerId;
   private BigDecimal value;
   private boolean flagged;
   private boolean enabled;

   public SlicerId getSlicerId() {
      return slicerId;
   }

   public BigDecimal getValue() {
      return value;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public SlicerSetting(SlicerId id) {
      slicerId = id;
      // The value starts at the id's default, and enabled and flagged start false.
      resetToDefault();
   }

   public SlicerSnapshot snapshot() {
      return new SlicerSnapshot(this);
   }

   public static List<SlicerSnapshot> snapshotAll(List<SlicerSetting> slicers) {
      List<SlicerSnapshot> snapshot = new LinkedList<>();
      for (SlicerSetting s : slicers)
         snapshot.add(s.snapshot());

      return snapshot;
   }

   public void setValue(double rate, Object source) {
      // new BigDecimal(double) keeps the exact binary value, and normalize then rounds it, so
      // 0.125 becomes 0.13 and -2.5 becomes 2.50.
      setValue(new BigDecimal(rate), source);
   }

   public void setValue(BigDecimal rate, Object source) {
      BigDecimal normalized = normalize(rate);
      // BigDecimal.equals also compares scale, so a default of 5 (scale 0) and a normalized 5.00
      // count as different and notify.
      if (value.equals(normalized))
         return;

      value = normalized;
      notifyListeners(source);
   }

   public void resetToDefault() {
      value = new BigDecimal(slicerId.getDefaultValue());
   }

   public void setEnabled(boolean value) {
      if (value == enabled)
         return;

      enabled = value;
      // Enabled changes reach listeners through onDetach, not update.
      notifyEnabledChanged();
   }

   public void addListener(SelectionHandler l) {
      if (l != null)
         listeners.add(l);
   }

   public void removeListener(SelectionHandler l) {
      if (l != null)
         listeners.remove(l);
   }

   public void clearListeners() {
      listeners.clear();
   }

   private void notifyListeners(Object source) {
      for (SelectionHandler l : listeners)
         l.update(this, source);
   }

   private void notifyEnabledChanged() {
      for (SelectionHandler l : listeners)
         l.onDetach();
   }

   @Override
   public String toString() {
      return slicerId + ":" + value;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this)
         return true;

      if (obj == null || obj.getClass() != getClass())
         return false;

      SlicerSetting that =  (SlicerSetting) obj;
      // Equality uses the id and the value while hashCode uses only the id, which still gives
      // equal objects equal hashes.
      return slicerId == that.slicerId && this.value.equals(that.value);
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(slicerId);
   }

   public void setFlagged(boolean on) {
      if (on == flagged)
         return;

      flagged = on;
      notifyListeners(this);
   }
   
   public boolean isFlagged() {
      return flagged;
   }

   public static BigDecimal fromDouble(double rate) {
      return normalize(new BigDecimal(rate));
   }

   public static BigDecimal normalize(BigDecimal rate) {
      // Drops the sign and rounds half up to two places: BigDecimal("-1.005") gives 1.01, and 2
      // gives 2.00.
      return rate.abs().setScale(SCALE, RoundingMode.HALF_UP);
   }

   public static double parseValue(SlicerId id, String text) {
      if (text != null) {
         try {
            // Null or unparsable text falls back to the id's default instead of throwing.
            return Double.parseDouble(text);
         } catch (NumberFormatException ex) {
         }
      }
      return id.getDefaultValue();
   }

   public static String formatPercent(int sign, BigDecimal value) {
      // The sign is passed separately because normalized values are never negative: sign -1 with
      // 2.50 gives "-2.50%".
      return (sign < 0 ? "-" : "") + value.toPlainString() + "%";
   }

   static SlicerId slicerIdOf(SlicerSetting setting) {
      // Package-level accessor that SlicerSnapshot uses to read the id.
      return setting.slicerId;
   }

}
