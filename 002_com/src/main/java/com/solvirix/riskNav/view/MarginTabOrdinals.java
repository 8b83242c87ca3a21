/*
 * Maps TabCategory ordinals to case numbers: MarginNotes 1, MarginSensitivity 2, VAR 3, and every
 * other category 0. Each entry is guarded on its own, so a constant missing at run time skips only
 * that entry.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

class MarginTabOrdinals {

    static final int[] ordinalMap;

    static {
       ordinalMap = new int[TabCategory.values().length];

       try {
          ordinalMap[TabCategory.MarginNotes.ordinal()] = 1;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.MarginSensitivity.ordinal()] = 2;
       } catch (NoSuchFieldError ignored) {
          ;
       }

       try {
          ordinalMap[TabCategory.VAR.ordinal()] = 3;
       } catch (NoSuchFieldError ignored) {
          ;
       }

    }
 }
