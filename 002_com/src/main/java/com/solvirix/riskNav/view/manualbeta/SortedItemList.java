/*
 * Keeps a list of toggleable items in comparator order and tells registered ItemSelectionListener
 * instances when it changes. Adding, notifyChange and setComparator re-sort the list with
 * Collections.sort and fire onCleared to every listener. Remove does not re-sort; it fires
 * onIndexSelected with the removed position instead. setComparator also enables the first item
 * after sorting.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.EventListenerList;

public class SortedItemList<AccordionItem extends ToggleStateModel> {

    /**
     * Backed by a LinkedList; getItems hands out ArrayList copies, so callers cannot reorder or
     * change this list through them.
     */
    private List<AccordionItem> items;
    private Comparator<AccordionItem> comparator;

    private final EventListenerList listeners = new EventListenerList();

    @SafeVarargs
    public SortedItemList(Comparator<AccordionItem> comparator, AccordionItem... items) {
        this.items = new LinkedList<>();
        if (items != null) {
            this.items.addAll(Arrays.asList(items));
        }
        this.comparator = comparator;

        fireChanged();
    }

    public void add(AccordionItem item) {
        this.items.add(item);
        notifyChanged();
    }

    private void notifyChanged() {
        refresh(false);
    }

    /**
     * With a null comparator the items stay in insertion order. Collections.sort is stable, so
     * items the comparator ranks equal also keep their insertion order.
     */
    private void refresh(boolean doCollapseOpenItem) {
        if (this.comparator != null) {
            Collections.sort(this.items, this.comparator);
        }

        // Only setComparator passes true. With an empty list there is no first item to enable, so
        // listeners are just notified.
        if (!doCollapseOpenItem || this.items.isEmpty()) {
            fireChanged();
            return;
        }

        AccordionItem firstItem = this.items.get(0);
        firstItem.setEnabled(true);

        fireChanged();
    }

    public void remove(final AccordionItem item) {
        for (int i = 0, size = this.items.size(); i < size; i++) {
            if (Objects.equals(item, this.items.get(i))) {
                final int index = i;
                this.items.remove(index);
                // Only the first equal item is removed, and if none matches no event fires. For
                // example, removing the item at position 2 of 5 sends onIndexSelected(2) and
                // leaves the other four in their sorted order.
                fireItemRemoved(index);
                return;
            }
        }
    }


    public List<AccordionItem> getItems() {
        return new ArrayList<>(this.items);
    }

    public void setComparator(Comparator<AccordionItem> comparator) {
        this.comparator = comparator;
        refresh(true);
    }

    public void addListener(ItemSelectionListener<AccordionItem> listener) {
        this.listeners.add(ItemSelectionListener.class, listener);
    }

    public void removeListener(ItemSelectionListener<AccordionItem> listener) {
        this.listeners.remove(ItemSelectionListener.class, listener);
    }

    protected void fireItemChanged(AccordionItem item, int index) {
        ItemSelectionListener<AccordionItem>[] localItems = this.listeners.getListeners(ItemSelectionListener.class);
        for (ItemSelectionListener<AccordionItem> localItem : localItems) {
            localItem.onItemSelected(item, index);
        }
    }

    protected void fireItemRemoved(int index) {
        ItemSelectionListener<AccordionItem>[] listeners = this.listeners.getListeners(ItemSelectionListener.class);
        for (ItemSelectionListener<AccordionItem> listener : listeners) {
            listener.onIndexSelected(index);
        }
    }


    protected void fireChanged() {
        ItemSelectionListener<AccordionItem>[] listeners = this.listeners.getListeners(ItemSelectionListener.class);
        for (ItemSelectionListener<AccordionItem> listener : listeners) {
            listener.onCleared();
        }
    }

    public void notifyChange() {
        notifyChanged();
    }

    public void updateAll() {
        for (AccordionItem item : this.items) {
            // Sets every item active but fires no list event.
            item.setActive(true);
        }
    }
}
