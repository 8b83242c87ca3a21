/*
 * Stores a chosen delta aggregation method in the dialog's OlapModel, then has the dialog load a
 * reference contract if that method needs one.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

class DeltaAggregationListener implements SelectionCallback<GreekAggregationMethod>
{
   final AggregationDialogContent owner;
   DeltaAggregationListener(AggregationDialogContent _owner)
   {
      owner = _owner;
   }
   @Override
   public void accept(GreekAggregationMethod method)
   {
      AggregationDialogContent.getModel(owner).setDeltaMethod(method);
      AggregationDialogContent.checkReference(owner, method);
   }
}
