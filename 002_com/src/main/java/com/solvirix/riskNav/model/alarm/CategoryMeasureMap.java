package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;
import java.util.Set;

/**
 * Typed map for recording a mapping between categories and measures
 */
interface CategoryMeasureMap extends Map<TabCategory, Set<RiskMeasure>> {

}
