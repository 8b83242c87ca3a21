/*
 * Names eight fixed flags that can be passed wherever a ReportColumnOption is accepted.
 */
package com.solvirix.riskNav.model.olap;

public enum MiscFlag implements ReportColumnOption {
    REAL_PORTFOLIO,
    WHAT_IF,
    MULTI_ACCOUNT,
    MULTI_CLEARING,
    BREAK_HIERARCHY_ON_SORT,
    FIRST_ROW_FIXABLE,
    BETA_WEIGHTED_PORTFOLIO,
    EXCLUDE_TRANSFORMED_VOLATILITY_PRODUCTS;

}
