package com.solvirix.riskNav.view.alarm;

/**
 * What the alarm panels share.
 */
public final class AlarmBasePanel {

    /**
     * Offset of the alarm abandon confirmation above the lowest overlay layer; the other alarm
     * confirmations take the next ones (4, 7, 10, ...).
     */
    public static final int ABANDON_LAYER = 1;

    private AlarmBasePanel() {
    }
}
