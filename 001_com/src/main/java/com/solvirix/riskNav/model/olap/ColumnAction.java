/*
 * Strategy for one column-header request; true means the request was handled.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.RiskNavContext;

import java.awt.Point;

interface ColumnAction 
   {
   boolean apply(RiskNavContext context, String headerValue, OlapModel model, RiskMeasure measure, Report report, Point location);
   }
