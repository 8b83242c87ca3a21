package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.RiskMeasure;

/**
 * What a right click on the report hit: a measure column (by its measure name and caption) or
 * nothing ({@link #NONE}).
 */
final class MenuTarget {

	/**
	 * Inactive, not sortable, with empty name and caption; position 0 is not kept.
	 */
	static final MenuTarget NONE = new MenuTarget(false, "", "", 0, false);

	private final boolean active;
	private final String name;
	private final String caption;
	private final boolean sortable;

	/**
	 * @param position column position of the hit; the menu reads its sort state itself
	 */
	MenuTarget(boolean active, String name, String caption, int position, boolean sortable) {
		this.active = active;
		this.name = name;
		this.caption = caption;
		this.sortable = sortable;
	}

	boolean isActive() {
		return active;
	}

	/** The measure of the column hit, null when the name is no measure. */
	RiskMeasure getMeasure() {
		// Looked up on each call; isMeasureTarget repeats the lookup.
		return RiskMeasure.getRiskMeasure(name);
	}

	boolean isMeasureTarget() {
		return getMeasure() != null;
	}

	String getCaption() {
		return caption;
	}

	boolean isSortable() {
		return sortable;
	}
}
