/*
 * Pairs a series name with a status. The sort key is the name's legend index from PlotLegendPanel,
 * while equality and the hash use name and status only.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.util.SortKeyed;

/** Stores a single legend entry for easier sorting */
class TpsAlertEntry implements SortKeyed {
	private final Integer		order;
	private final String		name;
	private final int 			hash;
	private final TpsStatus				status;
	
	
	public TpsAlertEntry(String _name, TpsStatus _status) {
		super();
		name = _name;
		status = _status;
		// A null name, or a name with no legend index, fails here, so every entry has a sort key.
		if (name == null)
			throw new NullPointerException("Constructor argument 'name' shouldn't be null");
		order = PlotLegendPanel.legendIndex(name);
		if (order == null)
			throw new NullPointerException("Computed value 'order_' shouldn't be null");
		// Computed once, which holds because name and status are final.
		hash = Objects.hash(name, status);
	}

	@Override
	public Integer getSortKey() {
		return order;
	}

	public String getName() {
		return name;
	}

	public TpsStatus getStatus() {
		return status;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TpsAlertEntry other = (TpsAlertEntry) obj;
		// Order is left out, since it is derived from the name.
		return Objects.equals(name, other.name) 
				&& Objects.equals(status, other.status);
	}
}
