package com.solvirix.riskNav.util;

import javax.swing.table.TableModel;

import com.solvirix.riskNav.model.olap.RiskMeasure;

/**
 * A table model whose columns show risk measures; the report's popup menu finds the measure under
 * a header through it.
 */
public interface ColumnMeasureModel extends TableModel {

	/** Whether the column is none of the shown ones. */
	boolean isHiddenColumn(int column);

	/** The measure of the column, null for a column that shows none. */
	RiskMeasure getMeasureAt(int column);
}
