/*
 * Product profile fixed to the volatility products tab, where ProductProfile splits rows by
 * primary when that option is on.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;

public class VolatilityProfile extends ProductProfile {
    protected VolatilityProfile(ReportId id, Set<? extends ReportColumnOption> columnOptions) {
        super(RiskNavConstants.TabCategory.VolatilityProducts, id, columnOptions);
    }
}
