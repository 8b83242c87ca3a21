/*
 * Builds lookup tables indexed by enum ordinal that give a switch case number starting at 1 for
 * each slicer measure and each Greek aggregation method. An entry that is never assigned stays 0,
 * which matches no numbered case and so selects a switch's default branch.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

class EnumOrdinalMaps
{
   static final int[] slicerMeasureOrdinals = new int[ProfileSlicer.SlicerMeasure.values().length];
   static final int[] greekMethodOrdinals = new int[GreekAggregationMethod.values().length];

   static {
      try {
         // A NoSuchFieldError is caught so that a constant missing from the enum at run time
         // leaves its entry at 0 instead of failing class initialization.
         slicerMeasureOrdinals[ProfileSlicer.SlicerMeasure.PnL.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) { }
      try {
         slicerMeasureOrdinals[ProfileSlicer.SlicerMeasure.Exposure.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) { }
      try {
         slicerMeasureOrdinals[ProfileSlicer.SlicerMeasure.Delta.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) { }
      try {
         slicerMeasureOrdinals[ProfileSlicer.SlicerMeasure.Gamma.ordinal()] = 4;
      } catch(NoSuchFieldError ignored) { }
      try {
         slicerMeasureOrdinals[ProfileSlicer.SlicerMeasure.Vega.ordinal()] = 5;
      } catch(NoSuchFieldError ignored) { }
      try {
         slicerMeasureOrdinals[ProfileSlicer.SlicerMeasure.Theta.ordinal()] = 6;
      } catch(NoSuchFieldError ignored) { }
      try {
         greekMethodOrdinals[GreekAggregationMethod.PC.ordinal()] = 1;
      } catch(NoSuchFieldError ignored) { }
      try {
         greekMethodOrdinals[GreekAggregationMethod.SA.ordinal()] = 2;
      } catch(NoSuchFieldError ignored) { }
      try {
         greekMethodOrdinals[GreekAggregationMethod.SPM.ordinal()] = 3;
      } catch(NoSuchFieldError ignored) { }
   }
}
