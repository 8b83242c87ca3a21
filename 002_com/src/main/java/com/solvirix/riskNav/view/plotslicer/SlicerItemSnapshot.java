/*
 * Immutable copy of a SlicerItem's id and value, taken when the snapshot is built. SlicerItem
 * replaces its value object rather than changing it, so later edits do not reach an existing
 * snapshot. Equality needs the same id and a value that is equal including scale.
 */
package com.solvirix.riskNav.view.plotslicer;

import java.math.BigDecimal;
import java.util.Objects;

public class SlicerItemSnapshot {
	private final SlicerId id;
	private final BigDecimal value;

	public SlicerId getId() {
		return id;
	}

	public BigDecimal getValue() {
		return value;
	}

	private SlicerItemSnapshot(SlicerItem item) {
		this.id = SlicerItem.idOf(item);
		this.value = item.getValue();
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SlicerItemSnapshot other = (SlicerItemSnapshot) obj;
		if (id != other.id)
			return false;
		return value.equals(other.value);
	}

	public String format(int signum) {
		return SlicerItem.formatPercent(signum, value);
	}

	@Override
	public String toString() {
		return id + ":" + value;
	}

	/**
	 * The tag is ignored. It only gives package code a visible route to the private constructor.
	 */
	SlicerItemSnapshot(SlicerItem item, AccessTag tag) {
		this(item);
	}
}
