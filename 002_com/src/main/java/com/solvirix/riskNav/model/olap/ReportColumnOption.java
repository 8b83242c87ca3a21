/*
 * Empty marker type: values from Dimension, MiscFlag and ProfileColumn.Flag share one set of this
 * type.
 */
package com.solvirix.riskNav.model.olap;

public interface ReportColumnOption
{
    
}
