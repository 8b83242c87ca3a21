/*
 * Base for typed slicer values compared by exact class and wrapped value. Because equals and
 * hashCode are final, subclasses cannot change them, and values of two different subclasses never
 * match even when they wrap the same value. The class also holds a static checking switch; the
 * static initializer turns it on at class load, and primaryFlag and secondaryFlag report it and
 * its inverse.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.util.IssuerScope;

/**
 * Abstract base class representing the value associated with a slicer dimension.
 *
 * @param <T> the type of the wrapped value
 */
public abstract class SlicerValue<T> implements IssuerScope {
   private final T value;

   public T getValue() {
      return value;
   }

   public SlicerValue(T v) {
      value = v;
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this)
         return true;
      if (obj == null)
         return false;
      if (obj.getClass() != getClass())
        return false;

      SlicerValue<?> that = (SlicerValue<?>) obj;
      return Objects.equals(value, that.value);
   }

   @Override
   public final int hashCode() {
      return Objects.hashCode(value);
   }

   @Override
   public String toString() {
      // A null wrapped value makes this throw NullPointerException; AllContracts overrides it.
      return value.toString();
   }

   static {
      // This runs before the checking declaration in the text, but that field has no initializer,
      // so it keeps the true set here instead of being reset to false.
      if (isNotChecking())
         setChecking(true);
   }

   private static boolean checking;

   public static void setChecking(boolean value) {
      checking = value;
   }

   public static boolean isChecking() {
      return checking;
   }

   /**
    * @return {@code true} if checking is switched off
    */
   public static boolean isNotChecking() {
      return !isChecking();
   }

   public static boolean primaryFlag() {
      return isChecking();
   }

   public static boolean secondaryFlag() {
      return isNotChecking();
   }
}
