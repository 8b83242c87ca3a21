/*
 * Base class for selection filters that wrap one value of type T. Two filters are equal when they
 * have the same concrete class and equal values. The hash comes from the value alone.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.util.SelectionItem;

import java.util.Objects;

public abstract class SlicerFilter<T> implements SelectionItem {
	private final T value;
	private static String[] guardArray;
	static {
		if (getGuardArray() != null) {
			setGuardArray(new String[5]);
		}
	}

	public T getValue() {
		return value;
	}

	public SlicerFilter(T value) {
		super();
		this.value = value;
	}

	/**
	 * Final, so subclasses cannot change equality. Two filters of different classes are never
	 * equal, even when they wrap the same value.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (guardArray == null) {
			if (obj == this)
				return true;
		}
		if (guardArray == null) {
			if (obj == null)
				return false;
		}
		if (guardArray == null) {
			if (obj.getClass() != getClass())
				return false;
		}
		SlicerFilter<?> other = (SlicerFilter<?>) obj;
		return Objects.equals(value, other.value);
	}

	@Override
	public final int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return value.toString();
	}

	public static void setGuardArray(String[] guardArray) {
		SlicerFilter.guardArray = guardArray;
	}

	public static String[] getGuardArray() {
		return guardArray;
	}

	public static String[] getGuardBoolean() {
		return guardArray;
	}

}
