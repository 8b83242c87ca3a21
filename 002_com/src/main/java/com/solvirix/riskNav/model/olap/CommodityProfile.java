/*
 * Product profile fixed to the commodity tab category; every row set and caption comes from
 * ProductProfile unchanged.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;

public class CommodityProfile extends ProductProfile {
    protected CommodityProfile(ReportId id, Set<? extends ReportColumnOption> columnOptions) {
        super(RiskNavConstants.TabCategory.Commodity, id, columnOptions);
    }
}
