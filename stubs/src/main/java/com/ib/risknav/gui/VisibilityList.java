// Stand-in for the host's risk-navigator payloads: com.ib.risknav.gui.VisibilityList, the visible items of a list, in order, out of all items.
package com.ib.risknav.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VisibilityList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public enum MoveDirection { INCREMENT, DECREMENT }

	private final List<T> all;

	public VisibilityList(List<T> all) {
		super(all);
		this.all = new ArrayList<>(all);
	}

	/** Every item, visible or not, in the original order. */
	public List<T> getAll() {
		return all;
	}

	/** The items that are not visible. */
	public Set<T> getHidden() {
		Set<T> hidden = new LinkedHashSet<>(all);
		hidden.removeAll(createSet(this));
		return hidden;
	}

	/** The position of each visible item. */
	public Map<T, Integer> getPositions() {
		Map<T, Integer> m = createMap();
		for (int i = 0; i < size(); i++) m.put(get(i), i);
		return m;
	}

	/** Moves a visible item one place up or down; false if it cannot move. */
	public boolean move(T item, MoveDirection direction) {
		int i = indexOf(item);
		int j = direction == MoveDirection.INCREMENT ? i + 1 : i - 1;
		if (i < 0 || j < 0 || j >= size()) return false;
		set(i, get(j));
		set(j, item);
		return true;
	}

	/** The list with each item converted; the hidden items stay hidden. */
	public <R> VisibilityList<R> convert(java.util.function.Function<? super T, ? extends R> converter) {
		List<R> all = new ArrayList<>();
		for (T t : getAll()) all.add(converter.apply(t));
		VisibilityList<R> out = new VisibilityList<>(all);
		out.clear();
		for (T t : this) out.add(converter.apply(t));
		return out;
	}

	protected Map<T, Integer> createMap() {
		return new HashMap<>();
	}

	protected Set<T> createSet(Collection<T> visible) {
		return new LinkedHashSet<>(visible);
	}
}
