package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.osa.CompactOsaController.CompactOsaBean.DateCurveType;

import javax.swing.border.Border;

/** an individual date curve option */
class DateCurveOption {
	private final String label;
	private final DateCurveType curveType;
	private final Border border;
	private boolean selected;

	/**
	 * These shared instances are static, so their selected flag is shared by every place that uses
	 * the same option.
	 */
	private final static DateCurveOption now = new DateCurveOption(RiskNavConstants.mostRecentLabel, 
			DateCurveType.Now, false, null);
	private final static DateCurveOption volCoordinated = new DateCurveOption(Messages.getString("VolCoordScenarioListElement"), 
			DateCurveType.VolCoordinated, false, null);
	private final static DateCurveOption clsVolCoordinated = new DateCurveOption(Messages.getString("ClsVolCoordScenarioListElement"), 
			DateCurveType.ClsVolCoordinated, false, ScenarioComboPanel.getOptionBorder());
	private final static DateCurveOption customDate = new DateCurveOption(Messages.getString("CustomDate"), 
			DateCurveType.CustomDate, false, ScenarioComboPanel.getOptionBorder());
	private final static DateCurveOption previousClose = new DateCurveOption(Messages.getString("PreviousClose"), 
			DateCurveType.PrevClose, false, null);
	
	/**
	 * ctor for regular date curve 
	 * @param label
	 * @param inGroup 
	 */
	public DateCurveOption(String label, boolean inGroup, Border b) {
		this(label, DateCurveType.ExpiryBased, inGroup, b);
	}

	/**
	 * @param text
	 * @param curveType
	 * @param inGroup
	 */
	private DateCurveOption(String text, DateCurveType curveType, boolean inGroup, Border b) {
		label = text;
		this.curveType = curveType;
		// The inGroup argument sets the initial selected state.
		selected = inGroup;
		border = b;
	}
	
	
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the curveType
	 */
	public DateCurveType getCurveType() {
		return curveType;
	}
	
	/** returns just the label */
	@Override
	public String toString() {
		return getLabel();
	}
	
	/**
	 * @return whether this option is selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param inGroup the selected state to set
	 */
	public void setSelected(boolean inGroup) {
		this.selected = inGroup;
	}

	/**
	 * @return the previousClose
	 */
	static DateCurveOption getPreviousClose() {
		return previousClose;
	}

	/**
	 * @return the now
	 */
	static DateCurveOption getNow() {
		return now;
	}

	/**
	 * @return the clsVolCoordinated
	 */
	static DateCurveOption getClsVolCoordinated() {
		return clsVolCoordinated;
	}

	/**
	 * @return the volCoordinated
	 */
	static DateCurveOption getVolCoordinated() {
		return volCoordinated;
	}

	/**
	 * @return the customDate
	 */
	static DateCurveOption getCustomDate() {
		return customDate;
	}
	
	static Border getBorder(DateCurveOption dc) { 
		return dc.border; 
	}
}	// end DateCurveOption
