// Stand-in for the host's risk-navigator payloads: com.ib.risknav.gui.VisibilityList, the visible items of a list, in order, out of all items.
package com.ib.risknav.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One order over all items; the list itself holds the visible ones, in that order. Moves change
 * the order of all items, so the position of a hidden item is kept while it is hidden.
 */
public class VisibilityList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	public enum MoveDirection { INCREMENT, DECREMENT }

	private final List<T> all;

	/** Positions in the order of all items asked for by setPosition since the last reorder. */
	private final Map<T, Integer> wanted;

	/** All of <code>all</code>, in that order, none visible. */
	public VisibilityList(List<T> all) {
		this.all = new ArrayList<>(all);
		this.wanted = createMap();
	}

	/** A copy of <code>other</code>: the same order and the same visible items. */
	public VisibilityList(VisibilityList<T> other) {
		this(other.all);
		super.addAll(other);
	}

	/** Every item, visible or not, in the original order. */
	public List<T> getAll() {
		return all;
	}

	/** Every item, visible or not. */
	public Collection<T> allItems() {
		return Collections.unmodifiableList(all);
	}

	/** Every item, visible or not, in order. */
	public List<T> allOrder() {
		return new ArrayList<>(all);
	}

	/** The visible items in order. */
	public List<T> visibleOrder() {
		return new ArrayList<>(this);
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

	/** Makes <code>item</code> visible at its place in the order; false if it already is. */
	@Override
	public boolean add(T item) {
		if (contains(item)) return false;
		if (!all.contains(item)) all.add(item);
		Set<T> visible = new LinkedHashSet<>(this);
		visible.add(item);
		rebuild(visible);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> items) {
		boolean changed = false;
		for (T t : items) changed |= add(t);
		return changed;
	}

	/** Exactly <code>items</code> become visible; the order stays. */
	public void replaceWith(Set<T> items) {
		wanted.clear();
		for (T t : items) if (!all.contains(t)) all.add(t);
		rebuild(items);
	}

	/** Takes the order and the visible items of <code>other</code>; items it lacks keep their order after its own. */
	public void updateFrom(VisibilityList<T> other) {
		wanted.clear();
		List<T> order = new ArrayList<>(other.all);
		for (T t : other) if (!order.contains(t)) order.add(t);
		for (T t : all) if (!order.contains(t)) order.add(t);
		all.clear();
		all.addAll(order);
		rebuild(new LinkedHashSet<>(other));
	}

	/** Makes <code>item</code> visible at <code>position</code> in the order of all items. */
	public void setPosition(T item, int position) {
		if (!all.contains(item)) all.add(item);
		wanted.put(item, position);
		List<T> placed = new ArrayList<>(Collections.<T>nCopies(all.size(), null));
		List<T> rest = new ArrayList<>();
		for (T t : all) {
			Integer p = wanted.get(t);
			if (p != null && p >= 0 && p < placed.size() && placed.get(p) == null) placed.set(p, t);
			else rest.add(t);
		}
		int r = 0;
		for (int i = 0; i < placed.size(); i++) if (placed.get(i) == null) placed.set(i, rest.get(r++));
		all.clear();
		all.addAll(placed);
		Set<T> visible = new LinkedHashSet<>(this);
		visible.add(item);
		rebuild(visible);
	}

	/** Exchanges the places of two items. */
	public void swap(T a, T b) {
		int i = all.indexOf(a), j = all.indexOf(b);
		if (i < 0 || j < 0) return;
		wanted.clear();
		all.set(i, b);
		all.set(j, a);
		rebuild(new LinkedHashSet<>(this));
	}

	/** Puts <code>item</code> right before <code>destination</code> (at the end if that is not in the list). */
	public void moveInFrontOf(T item, T destination) {
		if (item == null || item.equals(destination)) return;
		wanted.clear();
		all.remove(item);
		int at = all.indexOf(destination);
		all.add(at < 0 ? all.size() : at, item);
		rebuild(new LinkedHashSet<>(this));
	}

	/**
	 * Moves <code>item</code> by <code>distance</code> places (forward when positive), counting
	 * only visible items when <code>visibleOnly</code>; false if it cannot move.
	 */
	public boolean moveItemBy(T item, int distance, boolean visibleOnly) {
		List<T> order = visibleOnly ? visibleOrder() : allOrder();
		int i = order.indexOf(item);
		if (i < 0 || distance == 0) return false;
		int j = Math.max(0, Math.min(order.size() - 1, i + distance));
		if (j == i) return false;
		T target = order.get(j);
		wanted.clear();
		all.remove(item);
		int at = all.indexOf(target);
		all.add(distance > 0 ? at + 1 : at, item);
		rebuild(new LinkedHashSet<>(this));
		return true;
	}

	/** Moves the visible <code>items</code> together one visible place; their inner order stays. */
	@SafeVarargs
	public final boolean moveOneStepIn(MoveDirection direction, T... items) {
		List<T> visible = visibleOrder();
		List<T> group = Arrays.asList(items);
		int first = -1, last = -1;
		for (int i = 0; i < visible.size(); i++) {
			if (group.contains(visible.get(i))) {
				if (first < 0) first = i;
				last = i;
			}
		}
		if (first < 0) return false;
		int k = direction == MoveDirection.INCREMENT ? last + 1 : first - 1;
		if (k < 0 || k >= visible.size()) return false;
		T neighbour = visible.get(k);
		// the neighbour passes the whole group
		if (direction == MoveDirection.INCREMENT) moveInFrontOf(neighbour, visible.get(first));
		else {
			wanted.clear();
			all.remove(neighbour);
			all.add(all.indexOf(visible.get(last)) + 1, neighbour);
			rebuild(new LinkedHashSet<>(this));
		}
		return true;
	}

	/** Moves a visible item one place up or down; false if it cannot move. */
	public boolean move(T item, MoveDirection direction) {
		int i = indexOf(item);
		int j = direction == MoveDirection.INCREMENT ? i + 1 : i - 1;
		if (i < 0 || j < 0 || j >= size()) return false;
		swap(item, get(j));
		return true;
	}

	/** The list with each item converted; the hidden items stay hidden. */
	public <R> VisibilityList<R> convert(java.util.function.Function<? super T, ? extends R> converter) {
		List<R> all = new ArrayList<>();
		for (T t : getAll()) all.add(converter.apply(t));
		VisibilityList<R> out = new VisibilityList<>(all);
		for (T t : this) out.add(converter.apply(t));
		return out;
	}

	/** The visible items become <code>visible</code>, in the order of all items. */
	private void rebuild(Collection<T> visible) {
		Set<T> keep = createSet(new ArrayList<>(visible));
		super.clear();
		for (T t : all) if (keep.contains(t)) super.add(t);
	}

	protected Map<T, Integer> createMap() {
		return new HashMap<>();
	}

	protected Set<T> createSet(Collection<T> visible) {
		return new LinkedHashSet<>(visible);
	}
}
