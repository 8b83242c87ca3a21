/*
 * Two lookup tables, indexed by a constant's ordinal, that give each listed ExpandState and
 * RiskMeasure constant a small fixed number. The numbers run from 1 in the order listed here, so
 * they do not depend on the enums' declaration order. Any constant not listed reads 0, the default
 * of a new int array. Both tables are filled once, when this class is initialised.
 */
package com.solvirix.riskNav.model.olap;

class EnumOrdinalMaps2 
   {
   /**
    * Sized from values() at initialisation, so every ordinal of the enum as loaded is a valid
    * index.
    */
   static final int[] EXPAND_STATE_ORDINALS = new int[ExpandState.values().length];
      
   /**
    * Each assignment has its own try. A constant missing from the ExpandState class loaded at run
    * time throws NoSuchFieldError, which skips only that entry and leaves it 0 instead of failing
    * initialisation of the whole class.
    */
   static 
      {
      try 
         {
         // Lookup: the slot for Expanded holds 1, Collapsed gives 2 and Default gives 3.
         EXPAND_STATE_ORDINALS[ExpandState.Expanded.ordinal()] = 1;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         EXPAND_STATE_ORDINALS[ExpandState.Collapsed.ordinal()] = 2;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         EXPAND_STATE_ORDINALS[ExpandState.Default.ordinal()] = 3;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      }
   
   /**
    * Same scheme for RiskMeasure, numbering 31 constants from EnablePosition as 1 to LongName as
    * 31; a RiskMeasure constant not named here maps to 0.
    */
   static final int[] RISK_MEASURE_ORDINALS = new int[RiskMeasure.values().length];
   
   /**
    * Same per-entry guard: a missing constant leaves only its own slot at 0, and later numbers do
    * not shift because each value is written as a literal.
    */
   static 
      {
      try 
         {
         // Example: if EnablePosition's ordinal is 5, slot 5 holds 1, so reading the table at
         // EnablePosition.ordinal() gives 1.
         RISK_MEASURE_ORDINALS[RiskMeasure.EnablePosition.ordinal()] = 1;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Size.ordinal()] = 2;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Trade.ordinal()] = 3;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.GrossValue.ordinal()] = 4;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.GrossValuePerc.ordinal()] = 5;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Value.ordinal()] = 6;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.ValueShort.ordinal()] = 7;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.ValueLong.ordinal()] = 8;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.ValuePerc.ordinal()] = 9;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.ValuePercShort.ordinal()] = 10;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.ValuePercLong.ordinal()] = 11;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         // Duration is 12 here whatever its ordinal, because only the slot index comes from the
         // enum.
         RISK_MEASURE_ORDINALS[RiskMeasure.Duration.ordinal()] = 12;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.DurationLong.ordinal()] = 13;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.DurationShort.ordinal()] = 14;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Convexity.ordinal()] = 15;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.ConvexityLong.ordinal()] = 16;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.ConvexityShort.ordinal()] = 17;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Dv01.ordinal()] = 18;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Hedge10yr.ordinal()] = 19;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Conversion.ordinal()] = 20;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Currency.ordinal()] = 21;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.AccruedInterest.ordinal()] = 22;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.Price.ordinal()] = 23;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.PriceChange.ordinal()] = 24;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.PriceChangePerc.ordinal()] = 25;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.PlotDataA.ordinal()] = 26;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.PlotDataB.ordinal()] = 27;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.PlotDataC.ordinal()] = 28;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.PlotDataD.ordinal()] = 29;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         RISK_MEASURE_ORDINALS[RiskMeasure.PlotDataE.ordinal()] = 30;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      
      try 
         {
         // Last entry; a RiskMeasure constant not listed here still has a slot, and that slot
         // holds 0.
         RISK_MEASURE_ORDINALS[RiskMeasure.LongName.ordinal()] = 31;
         } 
      catch (NoSuchFieldError ignored) 
         {
         }
      }
   }
