/*
 * Lookup table indexed by FilterBean.ScanPlotType ordinal that numbers four plot types from 1 to 4
 * (PfValueChange, PfValue, Pnl, DeltaPosition). A constant missing at run time raises
 * NoSuchFieldError, which is caught, leaving that slot at 0, so code that reads the table must
 * treat 0 as no match.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean;

class ScanPlotTypeSwitchMap {
    static final int[] $SwitchMap$com$ibh$riskNav$model$tps$FilterBean$ScanPlotType = new int[FilterBean.ScanPlotType.values().length];

    static {
        try {
            $SwitchMap$com$ibh$riskNav$model$tps$FilterBean$ScanPlotType[FilterBean.ScanPlotType.PfValueChange.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ibh$riskNav$model$tps$FilterBean$ScanPlotType[FilterBean.ScanPlotType.PfValue.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$ibh$riskNav$model$tps$FilterBean$ScanPlotType[FilterBean.ScanPlotType.Pnl.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$ibh$riskNav$model$tps$FilterBean$ScanPlotType[FilterBean.ScanPlotType.DeltaPosition.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
