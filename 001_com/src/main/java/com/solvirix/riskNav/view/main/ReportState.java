/*
 * Immutable snapshot of the report's display state: show-all and show-selected flags, filter text,
 * an item list and a dirty flag. Instances come only from the static factories, and each
 * transition returns a new object.
 */
package com.solvirix.riskNav.view.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportState {
	private final boolean showAll;
	private final boolean showSelected;
	private final String filterText;
	private final List<String> items;
	private final boolean dirty;

	private static ReportState copyDirty(ReportState state) {
		// Keeps both flags but clears the filter and items and marks the state dirty.
		return new ReportState(state.isShowAll(), state.isShowSelected(), "", Collections.emptyList(), true);
	}
	private static ReportState createDirty(boolean dirty, List<String> items) {
		ReportState state = new ReportState(false, false, "", items, false);
		// With dirty true the given items are dropped: ofItems(true, [a, b]) yields a dirty state
		// with an empty list.
		return dirty ? copyDirty(state) : state;
	}
	private static ReportState createEmpty() {
		return new ReportState(false, false, "", Collections.emptyList(), false);
	}

	private static ReportState showAllOf(ReportState state) {
		// Keeps the selection flag and filter, but drops the items and clears dirty.
		return new ReportState(true, state.showSelected, state.getFilterText(), Collections.emptyList(), false);
	}
	private static ReportState filteredBy(String filterText) {
		return new ReportState(false,true,filterText,Collections.emptyList(),false);
	}

	private ReportState(boolean showAll, boolean showSelected, String filterText, List<String> items, boolean dirty) {
		this.showAll = showAll;
		this.showSelected = showSelected;
		this.filterText = filterText;
		// The list is copied, so later changes to the caller's list do not reach this state; null
		// becomes an empty list.
		this.items = items == null ? Collections.emptyList() : new ArrayList<>(items);
		this.dirty = dirty;
	}

	public boolean isShowAll() {
		return showAll;
	}
	public boolean isShowSelected() {
		return showSelected;
	}
	public String getFilterText() {
		return filterText;
	}
	public List<String> getItems() {
		return items;
	}
	public boolean isDirty() {
		return dirty;
	}

	static ReportState initial() {
		return createEmpty();
	}

	static ReportState ofItems(boolean dirty, List<String> items) {
		return createDirty(dirty,items);
	}

	static ReportState showAllCopy(ReportState from) {
		return showAllOf(from);
	}

	static ReportState dirtyCopy(ReportState current) {
		return copyDirty(current);
	}

	static ReportState filteredCopy(String text) {
		return filteredBy(text);
	}
}
