/*
 * Wraps a TradingType with a display label. toString returns the label, so components that show
 * objects by toString show the label.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.TradingType;

class TradingTypeItem {

    private final String label;
    private final TradingType tradingType;

    public TradingTypeItem(TradingType tradingType, String label) {
       this.label = label;
       this.tradingType = tradingType;
    }

    public TradingType getTradingType() {
       return this.tradingType;
    }

    @Override
    public String toString() {
       return this.label;
    }
 }
