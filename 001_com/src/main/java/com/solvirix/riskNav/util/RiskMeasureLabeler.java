/*
 * Produces display labels for a risk measure under a given Greek aggregation method, and adds a
 * clear operation on top of OperatorIndex.
 */
package com.solvirix.riskNav.util;

import com.solvirix.pivot.util.OperatorIndex;
import com.solvirix.riskNav.model.olap.RiskMeasure;

public interface RiskMeasureLabeler extends OperatorIndex {
   String getMeasureLabel(RiskMeasure measure, RiskNavConstants.GreekAggregationMethod aggregationMethod);

   void clear();
}
