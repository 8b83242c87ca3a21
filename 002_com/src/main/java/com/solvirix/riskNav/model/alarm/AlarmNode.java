package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * A node of the alarm tree that may be visible (or not) depending on the currently selected tab.
 */
public interface AlarmNode
{
	/**
	 * @param selectedTab the {@code TabCategory} which filters the tab alarm settings
	 * @return false for a tab in which the node shouldn't be visible
	 */
	boolean isVisible(TabCategory selectedTab);
}
