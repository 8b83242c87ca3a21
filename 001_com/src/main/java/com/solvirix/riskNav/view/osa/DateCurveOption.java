/*
 * Holds one entry of the date-curve list: a display name, a curve type, a mutable selected flag
 * and an optional border. Five shared instances cover the fixed curve types and are handed out by
 * static getters. The public constructor creates expiry-based entries. The renderer reads the type
 * and the flag to choose and tick its button, and applies the border through getBorder.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.osa.CompactOsaController.CompactOsaBean.DateCurveType;

import javax.swing.border.Border;

class DateCurveOption 
{	
	private static final DateCurveOption NOW_OPTION = 
			new DateCurveOption(RiskNavConstants.mostRecentLabel, DateCurveType.Now, false, null);
	
	private static final DateCurveOption VOL_COORD_OPTION = 
			new DateCurveOption(Messages.getCaption("VolCoordScenarioListElement"), DateCurveType.VolCoordinated, false, null);
	
	/**
	 * Only the closing vol-coordinated and custom-date entries carry the focus border; the others
	 * hold null, which the renderer applies as no border.
	 */
	private static final DateCurveOption CLS_VOL_COORD_OPTION = 
			new DateCurveOption(Messages.getCaption("ClsVolCoordScenarioListElement"), DateCurveType.ClsVolCoordinated, false, OsaDialogLauncher.focusBorder());
	
	private static final DateCurveOption CUSTOM_DATE_OPTION =
			new DateCurveOption(Messages.getCaption("CustomDate"), DateCurveType.CustomDate, false, OsaDialogLauncher.focusBorder());
	
	private static final DateCurveOption PREV_CLOSE_OPTION =
			new DateCurveOption(Messages.getCaption("PreviousClose"), DateCurveType.PrevClose, false, null);
	
	
	private final String name;
	private final DateCurveType curveType;
	/**
	 * The only mutable field; for expiry entries it decides whether the renderer shows a radio
	 * button instead of a check box.
	 */
	private boolean selected;
	private final Border border;

	/**
	 * Every entry made through this constructor is expiry-based; the other curve types exist only
	 * as the shared instances above.
	 */
	public DateCurveOption(String name, boolean selected, Border border) 
	{
		this(name, DateCurveType.ExpiryBased, selected, border);
	}
	
	
	private DateCurveOption(String name, DateCurveType curveType, boolean selected, Border border) 
	{
		this.name = name;
		this.curveType = curveType;
		this.selected = selected;
		this.border = border;
	}

	public String getName() 
	{
		return name;
	}

	public DateCurveType getCurveType() {
		return curveType;
	}

	/**
	 * The name is what a list or combo box shows when it falls back to toString.
	 */
	@Override
	public String toString() {
		return getName();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the prevCloseOption
	 */
	static DateCurveOption getPrevCloseOption() 
	{
		return PREV_CLOSE_OPTION;
	}


	/**
	 * @return the nowOption
	 */
	static DateCurveOption getNowOption()
	{
		return NOW_OPTION;
	}


	/**
	 * @return the clsVolCoordOption
	 */
	static DateCurveOption getClsVolCoordOption() {
		return CLS_VOL_COORD_OPTION;
	}


	/**
	 * @return the volCoordOption
	 */
	static DateCurveOption getVolCoordOption() {
		return VOL_COORD_OPTION;
	}


	/**
	 * @return the customDateOption
	 */
	static DateCurveOption getCustomDateOption()
	{
		return CUSTOM_DATE_OPTION;
	}

	static Border getBorder(DateCurveOption parent) 
	{
		return parent.border;
	}
	
	
}
