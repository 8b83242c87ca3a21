/*
 * Builds a table from TabCategory ordinal to case number once, at class initialization: PnL 1, VAR
 * 2, MarginSensitivity 3, MarginNotes 4, Equity 5, Bond 6, Forex 7, Commodity 8, MoneyMarket 9,
 * StructuredProducts 10, VolatilityProducts 11. Categories not listed keep 0. Each assignment is
 * guarded on its own, so a constant missing from the enum at run time, which raises
 * NoSuchFieldError, skips only that entry. The numbering is separate from MarginTabOrdinals, where
 * VAR is 3.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class TabCategoryOrdinals {

    static final int[] ordinalMap;

    static {
       // Sizing the array to the enum keeps every ordinal in range.
       ordinalMap = new int[TabCategory.values().length];

       try {
          ordinalMap[TabCategory.PnL.ordinal()] = 1;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.VAR.ordinal()] = 2;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.MarginSensitivity.ordinal()] = 3;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.MarginNotes.ordinal()] = 4;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.Equity.ordinal()] = 5;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.Bond.ordinal()] = 6;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.Forex.ordinal()] = 7;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.Commodity.ordinal()] = 8;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.MoneyMarket.ordinal()] = 9;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.StructuredProducts.ordinal()] = 10;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.VolatilityProducts.ordinal()] = 11;
       } catch (NoSuchFieldError ignored) {
          ;
       }

    }
 }
