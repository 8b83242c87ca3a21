/*
 * Parentless, unnamed root node whose content comes from AlarmManager.createRoot() and whose
 * filterCategory always returns false.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public class RootAlarmNode<N extends AlarmTreeNode2<?, ?>> extends AlarmTreeNode2<AlarmNode, N> {

	/**
	 * Private, so instances can be created only from within this class.
	 */
	private RootAlarmNode() {
		super(null, null, AlarmManager.createRoot());
	}

	/**
	 * @return false
	 */
	@Override
	public boolean filterCategory(TabCategory category, boolean categoryChoiceMade) {
		return false;
	}

}
