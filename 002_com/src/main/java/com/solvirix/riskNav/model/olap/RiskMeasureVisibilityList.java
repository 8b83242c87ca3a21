/*
 * A visibility list of risk measures backed by an EnumMap and EnumSet that refuses to remove any
 * measure whose canBeRemoved check against this list fails.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.risknav.gui.VisibilityList;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RiskMeasureVisibilityList extends VisibilityList<RiskMeasure> {

	public RiskMeasureVisibilityList(List<RiskMeasure> initialList) {
		super(initialList);
	}

	protected Map<RiskMeasure, Integer> createMap() {
		return new EnumMap<RiskMeasure, Integer>(RiskMeasure.class);
	}

	protected Set<RiskMeasure> createSet(Collection<RiskMeasure> visible) {
		// EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case,
		// and null, return EnumSet.noneOf instead.
		if (visible==null || visible.isEmpty()) {
			return EnumSet.noneOf(RiskMeasure.class);
		} 
		return EnumSet.copyOf(visible);
	}


	@Override
	public boolean remove(Object o) {
		if (o instanceof RiskMeasure && !((RiskMeasure)o).canBeRemoved(this)) {
			return false;
		}
		return super.remove(o);
	}



}
