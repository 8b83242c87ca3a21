/*
 * Lookup table indexed by XAxisLabelPanel.AxisMode ordinal that gives case numbers 1 to 3 for
 * three modes; if a constant is missing at run time, its NoSuchFieldError is caught and the slot
 * stays 0.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

class AxisModeSwitchMap {
    static final int[] $SwitchMap$com$ibh$riskNav$view$tps$XAxisLabel$AxisMode = new int[XAxisLabelPanel.AxisMode.values().length];

    static {
        try {
            $SwitchMap$com$ibh$riskNav$view$tps$XAxisLabel$AxisMode[XAxisLabelPanel.AxisMode.BETA_SELECTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ibh$riskNav$view$tps$XAxisLabel$AxisMode[XAxisLabelPanel.AxisMode.FUTURE_CONTRACT_SELECTOR.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$ibh$riskNav$view$tps$XAxisLabel$AxisMode[XAxisLabelPanel.AxisMode.REGULAR_UNDERLYING_TYPE_SELECTOR.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
