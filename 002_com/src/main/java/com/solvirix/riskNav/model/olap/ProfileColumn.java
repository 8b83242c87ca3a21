package com.solvirix.riskNav.model.olap;

/**
 * Column settings of a profile.
 */
public final class ProfileColumn {

    /**
     * Holds only the nested Flag enum and cannot be instantiated.
     */
    private ProfileColumn() {
    }

    /**
     * Flag for a profile column; implementing ReportColumnOption lets it be used wherever MiscFlag values
     * are.
     */
    public enum Flag implements ReportColumnOption {

        IN_COLUMN_EXPIRY;
    }
}
