package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;

/**
 * KeyFilterAlarmNode reports an alarm if any child reports one for the category.
 * When flagged, children stored under the filter key are skipped.
 */

class KeyFilterAlarmNode<Content, Node extends NamedAlarmNode<?, ?>> extends NamedAlarmNode<Content, Node> {
	
	/**
	 * Children stored under this key are ignored whenever the query is flagged.
	 */
	private final String filterKey;

	public KeyFilterAlarmNode(String filterKey) {
		// Group nodes have no name or content of their own; only their children carry data.
		super(null, null);
		this.filterKey = filterKey;
	}

	@Override
	public boolean matchesCategoryFlagged(TabCategory tab, RiskMeasure measure, boolean flagged) {
		// Returns on the first matching child; an empty group yields false.
		for (Map.Entry<String, Node> e : getEntries()) {
			if(!matchesKey(flagged, e.getKey())) {
				continue;
			}
			// Children are asked without the flag, so filtering applies only at this level.
			if(e.getValue().matchesCategory(tab, measure)) {
				return true;
			}
		}
		return false;
	}

	private boolean matchesKey(boolean flagged, String nodeKey) {
		boolean res = true;
		if(flagged) {
			// The filter key must be non-null here; the stored child key is compared against it.
			res = !nodeKey.equals(filterKey);
		}
		return res;
	}
	
	
}
