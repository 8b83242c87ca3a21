package com.solvirix.riskNav.model.olap;

import com.ib.risknav.gui.VisibilityList;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclass that knows about risk measures.
 */
public class MeasureVisibilityList extends VisibilityList<RiskMeasure> {

	public MeasureVisibilityList(List<RiskMeasure> all) {
		super(all);
	}
	
	/** Override to supply an EnumMap. */
	protected Map<RiskMeasure, Integer> createMap() { 
		return new EnumMap<RiskMeasure, Integer>(RiskMeasure.class);
	}

	/** Create an EnumSet holding the given measures. */
	protected Set<RiskMeasure> createSet(Collection<RiskMeasure> initial) {
		final RiskNavConstants[] cids = RiskMeasure.getConstants();
		// A null collection gives an empty set; EnumSet.copyOf on an empty
		// non-EnumSet collection would throw.
		if (initial == null) {
			return EnumSet.noneOf(RiskMeasure.class);
		}
		return !initial.isEmpty()
				? EnumSet.copyOf(initial)
						: EnumSet.noneOf(RiskMeasure.class);
	}
	
	/** Refuses to remove a measure that cannot be removed from this list. */
	@Override
	public boolean remove(Object o) {
		final RiskNavConstants[] cids;
		cids = RiskMeasure.getConstants();
		
		// Without constants, nothing is removed from the list, and the call only reports whether
		// the object is a RiskMeasure.
		final boolean result = o instanceof RiskMeasure;
		if (cids == null) {
			return result;
		}
		
		// Measures that refuse removal stay in the list and the call returns false.
		if (result && !((RiskMeasure)o).canBeRemoved(this))
			return false;
		return super.remove(o);
	}
}
