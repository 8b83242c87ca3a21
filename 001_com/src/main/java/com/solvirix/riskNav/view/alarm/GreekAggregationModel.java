/*
 * A combo-box model whose item list switches between three fixed arrays according to the risk
 * measure: four methods for Delta or Gamma, two for Vega, and only NONE for any other measure,
 * including null. The selection is stored apart from the list and is not cleared when the list
 * changes.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class GreekAggregationModel extends AbstractListModel<GreekAggregationMethod>
						implements ComboBoxModel<GreekAggregationMethod> {
	private static GreekAggregationMethod[] fullMethods = {
		GreekAggregationMethod.SA,
		GreekAggregationMethod.PC,
		GreekAggregationMethod.SPM,
		GreekAggregationMethod.BW,
	};
	
	private static GreekAggregationMethod[] limitedMethods = {
		GreekAggregationMethod.SA,
		GreekAggregationMethod.SPM,
	};
	
	private static GreekAggregationMethod[] noneMethods = {
		GreekAggregationMethod.NONE,
	};
	
	/**
	 * Offers only NONE until updateForMeasure is first called.
	 */
	GreekAggregationMethod[] methods = noneMethods;
	Object selectedItem = null;

	@Override
	public GreekAggregationMethod getElementAt(int index) {
		return methods[index];
	}

	@Override
	public int getSize() {
		return methods.length;
	}
	
	public void updateForMeasure(RiskMeasure rm) {
		GreekAggregationMethod[] prior = methods;
		
		if (rm == RiskMeasure.Delta || rm == RiskMeasure.Gamma){
			methods = fullMethods;
		} else if (rm == RiskMeasure.Vega){
			methods = limitedMethods;
		} else {
			methods = noneMethods;
		}
		
		// A change event fires only when the length changes. The three arrays hold 4, 2 and 1
		// items, so every switch between them fires, while Delta followed by Gamma keeps the same
		// array and fires nothing.
		if (prior.length != methods.length){
			fireContentsChanged(this, 0, methods.length);
		}
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selectedItem = anItem;
	}

}
