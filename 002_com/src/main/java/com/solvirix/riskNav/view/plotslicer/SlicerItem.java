/*
 * Mutable slicer setting that holds an id, a non-negative amount kept to two decimal places, and
 * selected and active flags. Listeners hear about changes in two ways. Value and selection changes
 * go to onItemChanged. Activation changes go to onReset. resetToDefault notifies no one. Snapshots
 * copy the id and the current value, so other code can keep the value apart from later edits.
 */
package com.solvirix.riskNav.view.plotslicer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SlicerItem {
	public static final int SCALE = 2;

	private final SlicerId id;

	private BigDecimal value;
	private boolean selected;
	private boolean active;
	/**
	 * Copy-on-write set. Listeners can add or remove themselves during a notification, and a
	 * listener that is added twice is kept only once.
	 */
	private final Set<SlicerItemListener> listeners = new CopyOnWriteArraySet<SlicerItemListener>();

	public SlicerId getId() {
		return id;
	}

	public BigDecimal getValue() {
		return value;
	}

	public boolean isActive() {
		return active;
	}

	public SlicerItem(SlicerId id) {
		super();
		this.id = id;

		// The default is not normalized here. Until the first setValue, the value keeps the scale
		// of the raw default.
		resetToDefault();
	}

	public SlicerItemSnapshot snapshot() {
		return new SlicerItemSnapshot(this, null);
	}

	public static List<SlicerItemSnapshot> snapshotAll(List<SlicerItem> items) {
		List<SlicerItemSnapshot> list = new LinkedList<>();
		for (SlicerItem item : items) {
			list.add(item.snapshot());
		}
		return list;
	}

	public void setValue(double value, Object source) {
		// new BigDecimal(double) takes the exact binary value. Rounding to two places happens in
		// the overload.
		BigDecimal val = new BigDecimal(value);
		setValue(val, source);
	}

	public void setValue(BigDecimal value, Object source) {
		// BigDecimal.equals compares scale as well as number. Both sides share scale 2 after a
		// setValue, but straight after resetToDefault an equal number with a different scale still
		// counts as a change and notifies listeners.
		value = normalize(value);
		if (this.value.equals(value)) {
			return;
		}

		this.value = value;
		notifyListeners(source);
	}

	public void resetToDefault() {
		value = new BigDecimal(id.getDefaultValue());
	}

	public void setActive(boolean active) {
		// Setting the same flag again is a no-op, so listeners only hear about real transitions.
		if (active == this.active) {
			return;
		}
		this.active = active;
		notifyReset();
	}

	public void addListener(SlicerItemListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(SlicerItemListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	public void clearListeners() {
		listeners.clear();
	}

	private void notifyListeners(Object source) {
		for (SlicerItemListener listener : listeners) {
			listener.onItemChanged(this, source);
		}
	}

	private void notifyReset() {
		for (SlicerItemListener listener : listeners) {
			listener.onReset();
		}
	}

	@Override
	public String toString() {
		return id + ":" + value;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}

		SlicerItem other = (SlicerItem) obj;
		if (this.id != other.id) {
			return false;
		}
		if (this.value == other.value) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.id);
	}

	public void setSelected(boolean selected) {
		if (selected == this.selected) {
			return;
		}

		this.selected = selected;
		// The item passes itself as the source, so listeners can tell a selection change from a
		// value edit.
		notifyListeners(this);
	}

	public boolean isSelected() {
		return selected;
	}

	public static BigDecimal toScale(double value) {
		return normalize(new BigDecimal(value));
	}

	/**
	 * Drops the sign, then rounds to SCALE places HALF_UP. For example, -12.125 becomes 12.13.
	 * Callers pass the sign separately to formatPercent.
	 */
	public static BigDecimal normalize(BigDecimal bigDecimal) {
		return bigDecimal.abs().setScale(SCALE, RoundingMode.HALF_UP);
	}

	/**
	 * Returns the id's default when str is null or is not a number. For example, "abc" gives the
	 * default, and "2.5" gives 2.5.
	 */
	public static double parseValue(SlicerId id, String str) {
		try {
			if (str != null)
				return Double.parseDouble(str);
			else {
				return id.getDefaultValue();
			}
		} catch (NumberFormatException e) {
			return id.getDefaultValue();
		}
	}

	/**
	 * A negative signum adds the "-" that normalize removed. For example, signum -1 with 12.13
	 * gives "-12.13%".
	 */
	public static String formatPercent(int signum, BigDecimal p) {
		return (signum < 0 ? "-" : "") + p.toPlainString() + "%"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Package-level access to the id, used by the SlicerItemSnapshot constructor.
	 */
	static SlicerId idOf(SlicerItem item) {
		return item.id;
	}
}
