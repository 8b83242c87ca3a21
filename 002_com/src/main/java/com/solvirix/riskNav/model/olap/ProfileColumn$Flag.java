package com.solvirix.riskNav.model.olap;

/**
 * Flag for a profile column; implementing MiscFlagHolder lets it be used wherever MiscFlag values
 * are.
 */
public enum ProfileColumn$Flag implements MiscFlagHolder {

    IN_COLUMN_EXPIRY;
}
