package com.solvirix.riskNav.model.olap;

import java.util.Comparator;

import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * A comparator class used for sorting RiskMeasureIf instances alphabetically by caption.
 */
final class RiskMeasureCaptionComparator implements Comparator<RiskMeasureIf> {

    public int compare(RiskMeasureIf o1, RiskMeasureIf o2) {

        // Throws NullPointerException if either caption is null. The ordering follows
        // String.compareTo, so it is case sensitive.
        return o1.getCaption().compareTo(o2.getCaption());

    }

}
