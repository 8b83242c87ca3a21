/*
 * Builds two static int tables indexed by enum ordinal, one for TabCategory and one for ReportId,
 * giving each listed constant a number from 1 to 11. Slots for constants not listed stay 0. Each
 * assignment sits in its own try block, so one failing lookup leaves only that slot at 0 and the
 * rest still fill.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

// Ordinal lookup tables used by switches over TabCategory and ReportId.
class ReportSwitchMaps {
   /**
    * Sized from TabCategory.values() at class load, so it has one slot per constant present at run
    * time.
    */
   static final int[] tabCategoryOrdinals = new int[TabCategory.values().length];
   /**
    * Assigned in the static block once the category table is filled.
    */
   static final int[] reportIdOrdinals;

   static {
      try {
         // NoSuchFieldError is raised if the loaded TabCategory lacks the named constant. Catching
         // it skips that entry instead of failing class initialization.
         tabCategoryOrdinals[TabCategory.Bond.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.Equity.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.Forex.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.Commodity.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.MoneyMarket.ordinal()] = 5;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.StructuredProducts.ordinal()] = 6;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.VolatilityProducts.ordinal()] = 7;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.MarginSensitivity.ordinal()] = 8;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.PnL.ordinal()] = 9;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.VAR.ordinal()] = 10;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         tabCategoryOrdinals[TabCategory.MarginNotes.ordinal()] = 11;
      } catch (NoSuchFieldError ignored) {
      }

      // Example: if RISK_BY_POSITION has ordinal k, reportIdOrdinals[k] becomes 1 below.
      reportIdOrdinals = new int[ReportId.values().length];

      try {
         reportIdOrdinals[ReportId.RISK_BY_POSITION.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.RISK_BY_ISSUER.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.RISK_BY_INDUSTRY.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.RISK_BY_STATE.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.RISK_BY_COUNTRY.ordinal()] = 5;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.PORTFOLIO.ordinal()] = 6;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.RISK_BY_UNDERLYING.ordinal()] = 7;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.MEASURE_UNDERLYING_MATURITY.ordinal()] = 8;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.RISK_MATRIX.ordinal()] = 9;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         reportIdOrdinals[ReportId.PLOT_DATA_BY_UNDERLYING.ordinal()] = 10;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         // Last entry; ReportId constants not listed above keep 0, which no listed constant gets.
         reportIdOrdinals[ReportId.PNL.ordinal()] = 11;
      } catch (NoSuchFieldError ignored) {
      }

   }
}
