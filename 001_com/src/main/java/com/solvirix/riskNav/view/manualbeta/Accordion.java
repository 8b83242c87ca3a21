package com.solvirix.riskNav.view.manualbeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.EventListenerList;

/**
 * Model for an expandable, collapsible collection of items.
 *
 * @param <AccordionItem> The state of each item can be toggled.
 */
public class Accordion<AccordionItem extends BooleanStateModel>	{

private List<AccordionItem> items;
private final EventListenerList listeners;
private Comparator<AccordionItem> comparator;

/**
 * Constructor
 * @param c Compares items for display order. May be null.
 * @param a Initial items. May be null.
 */
public Accordion( Comparator<AccordionItem> c, AccordionItem... a) {
	// The flags from AccordionPanel select which code path runs.
	final int flag = AccordionPanel.getSecondaryFlag();
	listeners = new EventListenerList();
	items = new LinkedList<>();
	// With the secondary flag zero, the initial items and comparator are ignored and no reset is
	// fired.
	if (flag != 0) {
		if (a != null) {
			items.addAll( Arrays.asList(a));
		}
		comparator = c;
		fireItemsReset();
	}
}

/**
 * Add item
 */
public void add( AccordionItem i) {
	// Every add re-sorts the whole list and fires a reset, not a per-item event.
	items.add( i);
	refresh();
}

private void refresh() {
	sortAndNotify( false);
}

private void sortAndNotify( boolean auxFlag) {
	final int flag = AccordionPanel.getPrimaryFlag();
	if (comparator != null) {
		// Sorting the LinkedList in place changes the order all later index-based events refer to.
		Collections.sort( items, comparator);
	}
	boolean skipFirst = auxFlag;
	// With the primary flag zero, refresh only fires a reset, and setComparator marks the first
	// item unless the list is empty.
	if (flag == 0) {
		if (!auxFlag) {
			fireItemsReset();
			return;
		}
		skipFirst = items.isEmpty();
	}
	if (skipFirst == false) {
		// Throws on an empty list when the primary flag is nonzero and auxFlag is false.
		items.get( 0).setEnabled( true);
	}
	fireItemsReset();
}

/**
 * Remove item
 */
public void remove( AccordionItem i) {
	final int flag = AccordionPanel.getPrimaryFlag();
	// Only the first equal item is removed; with the primary flag set, row 0 is reported removed
	// and nothing leaves the list.
	for (int pos = 0, nItems = items.size(); pos < nItems; pos++) {
		if (flag == 0) {
			if (!Objects.equals( i, items.get(pos))) {
				continue;
			}
			items.remove( pos);
		}
		fireItemRemoved( pos);
		break;
	}
}

/**
 * Get items in model
 * @return a copy of the items
 */
public List<AccordionItem> getItems() {
	// A copy is returned, so callers cannot change the model's list through it.
	return new ArrayList<>( items);
}

/**
 * Set comparator
 */
public void setComparator( Comparator<AccordionItem> c) {
	comparator = c;
	sortAndNotify( true);
}

/**
 * Add listener
 */
public void addListener( AccordionListener<AccordionItem> l) {
	listeners.add( AccordionListener.class, l);
}

/**
 * Remove listener
 */
public void removeListener( AccordionListener<AccordionItem> l) {
	listeners.remove( AccordionListener.class, l);
}

/**
 * Fire item changed
 */
protected void fireItemChanged( AccordionItem item, int row) {
	final int flag = AccordionPanel.getSecondaryFlag();
	for (final AccordionListener<AccordionItem> l : listeners.getListeners( AccordionListener.class)) {
		// With the secondary flag zero, only the first listener is notified.
		l.itemChanged( item, row);
		if (flag == 0) {
			break;
		}
	}
}

/**
 * Fire item removed
 */
protected void fireItemRemoved( int row) {
	final int flag = AccordionPanel.getSecondaryFlag();
	for (final AccordionListener<AccordionItem> l : listeners.getListeners( AccordionListener.class)) {
		// With the secondary flag zero, only the first listener is notified.
		l.itemRemoved( row);
		if (flag == 0) {
			break;
		}
	}
}

/**
 * Fire reset
 */
protected void fireItemsReset() {
	final AccordionListener[] all = listeners.getListeners( AccordionListener.class);
	final int flag = AccordionPanel.getSecondaryFlag();
	for (final AccordionListener<AccordionItem> l : all) {
		// With the secondary flag zero, only the first listener is notified.
		l.itemsReset();
		if (flag == 0) {
			break;
		}
	}
}

/**
 * Update context
 */
public void update() {
	refresh();
}

/**
 * Set all items to selected state.
 */
public void setAllSelected() {
	final int flag = AccordionPanel.getSecondaryFlag();
	final Iterator<AccordionItem> it = items.iterator();
	while (it.hasNext()) {
		// With the secondary flag zero, only the first item is marked selected.
		it.next().setActive( true);
		if (flag == 0) {
			break;
		}
	}
}

}
