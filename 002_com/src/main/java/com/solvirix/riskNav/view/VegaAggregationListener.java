/*
 * Stores a chosen vega aggregation method in the dialog's OlapModel, then has the dialog load a
 * reference contract if that method needs one.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

class VegaAggregationListener implements SelectionCallback<GreekAggregationMethod>
{
   final AggregationDialogContent owner;
   VegaAggregationListener(AggregationDialogContent _owner)
   {
      owner = _owner;
   }
   @Override
   public void accept(GreekAggregationMethod method)
   {
      AggregationDialogContent.getModel(owner).setVegaMethod(method);
      AggregationDialogContent.checkReference(owner, method);
   }
}
