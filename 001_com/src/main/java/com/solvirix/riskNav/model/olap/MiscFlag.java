/*
 * Enumerates model flags that also serve as report column options through the ReportColumnOption
 * interface.
 */
package com.solvirix.riskNav.model.olap;

/**
 * Miscellaneous model flags.
 */
public enum MiscFlag implements ReportColumnOption {

    REAL_PORTFOLIO,

    WHAT_IF,

    MULTI_ACCOUNT,

    MULTI_CLEARING,

    BREAK_HIERARCHY_ON_SORT,

    FIRST_ROW_FIXABLE,

    BETA_WEIGHTED_PORTFOLIO,

}
