/*
 * Immutable pair of nullable Double bounds, returned by slicer value lookups. EMPTY holds two
 * nulls and is what callers get when no value is found.
 */
package com.solvirix.riskNav.view.plotslicer;

import java.util.Objects;

public class DoubleRange {
	public static final DoubleRange EMPTY = new DoubleRange(null, null);
	private final Double first;
	private final Double second;

	public Double getFirst() {
		return first;
	}

	public Double getSecond() {
		return second;
	}

	public DoubleRange(Double first, Double second) {
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString() {
		return first + "/" + second;
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DoubleRange other = (DoubleRange) obj;
		// Objects.equals treats two null bounds as equal, so any range built as (null, null)
		// equals EMPTY.
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}
}
