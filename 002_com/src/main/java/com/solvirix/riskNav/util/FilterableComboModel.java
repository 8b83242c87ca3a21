package com.solvirix.riskNav.util;

import com.ib.jolt.util.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Function;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Model for combos/lists backed by a list, with support for selection and prefix filtering.
 */
public class FilterableComboModel<E> extends AbstractListModel<E> implements ComboBoxModel<E>, List<E> {

    /**
     * Own copy of the caller's list, so later changes to the source list never reach this model.
     */
    private final List<E> items;
    private final Function<E, String> textFunction; // function to extract display text from item

    private E selected = null;

    /**
     * Constructor.
     * @param textFunction function returns displayable text for item, or null for default
     */
    public FilterableComboModel(Function<E, String> textFunction) {
        // Starts empty with nothing selected.
        this(Collections.emptyList(), textFunction);
    }

    /**
     * Constructor.
     * @param textFunction function returns displayable text for item, or null for default
     * @param array collection of items
     */
    @SafeVarargs
    public FilterableComboModel(Function<E, String> textFunction, E... array) {
        // A null or empty varargs array gives an empty model.
        this(array == null || array.length == 0 ? Collections.emptyList() : Arrays.asList(array), textFunction);
    }

    /**
     * Constructor.
     * @param items collection of items
     */
    public FilterableComboModel(List<E> items) {
        this(items, null);
    }

    /**
     * Constructor.
     * @param items collection of items
     * @param textFunction function returns displayable text for item, or null for default
     */
    public FilterableComboModel(List<E> items, Function<E, String> textFunction) {
        // Copies the list; the first item, if any, becomes the initial selection.
        this.items = new ArrayList<E>(Lists.notNull(items));

        if (this.items.size() > 0)
            selected = this.items.get(0);

        // textFunction should never be null
        if (textFunction == null) {
            // Default text is the item's toString with a leading <html> removed, so prefix
            // filtering sees plain text.
            textFunction = FilterableComboModel::toDisplayText;
        }

        this.textFunction = textFunction;
    }

    public Function<E, String> getTextFunction() {
        return textFunction;
    }

    /**
     * Sets the list of items, replacing any existing items.
     * Will maintain selection if new items contain the previously-selected item, otherwise the first item
     * will be selected (or none if the new list is empty).
     */
    public void setItems(List<E> newList) {
        // The selection is kept only if the new list contains it, otherwise it moves to the first
        // item, or null when empty.
        items.clear();
        items.addAll(newList);
        // If new list contains old selected item, keep the selection
        int idx = newList.indexOf(selected);
        if (idx < 0) {
            // Otherwise, select the first item
            if (newList.size() > 0) {
                selected = newList.get(0);
            } else {
                selected = null;
            }
        }
        // Index -1 for both ends means "everything changed", which JComboBox treats as a selection
        // change and repaints.
        fireContentsChanged(this, -1, -1);
    }

    //
    //  ComboBoxModel implementation
    //

    @Override
    public E getSelectedItem() {
        return selected;
    }

    @Override
    public void setSelectedItem(Object item) {
        // Null-aware equality: an event fires only when the selection really changes, including to
        // or from null.
        if (selected != null ? !selected.equals(item) : item != null) {
            @SuppressWarnings("unchecked")
            E selected = (E) item;
            this.selected = selected;
            fireContentsChanged(this, -1, -1);
        }
    }

    //
    //  ListModel implementation
    //

    @Override
    public E getElementAt(int index) {
        // Out-of-range indexes return null instead of throwing, as list renderers may ask past the
        // end.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    @Override
    public int getSize() {
        return items.size();
    }

    public int getSelectedIndex() {
        // Gives -1 when nothing is selected or the selected item is no longer in the list.
        return (selected == null) ? -1 : items.indexOf(selected);
    }

    /**
     * @return the current items (copied)
     */
    public List<E> getItems() {
        return new ArrayList<E>(items);
    }

    /**
     * @return list of all items with specified prefix (ignoring case), or complete list of all items if prefix is blank.
     * If no matching items, will pick first one (selected or not) and return it in a list.  If there are no items at all,
     * will return empty list.
     */
    public List<E> filterByPrefix(String prefix) {
        // A null or empty prefix returns a copy of all items.
        if (prefix == null || prefix.length() == 0) {
            return getItems();
        }
        prefix = prefix.toLowerCase();
        List<E> list = new ArrayList<>();
        for (E item : items) {
            // Null items are skipped because the text function would be called on them.
            if (item == null) {
                continue;
            }
            String text = textFunction.apply(item);
            // Matching ignores case, so prefix "ab" matches "ABC"; the text function must not
            // return null.
            if (text.toLowerCase().startsWith(prefix)) {
                list.add(item);
            }
        }
        // If there are no matches, simply pick the first one and return a list with this single item.
        if (list.isEmpty() && !items.isEmpty()) {
            // A prefix with no matches still yields a one-item list holding the first item, so the
            // popup is never empty while items exist.
            list.add(items.get(0));
        }
        return list;
    }

    private static String toDisplayText(Object item) {
        return stripHtml(item.toString());
    }

    /**
     * Strips a leading &lt;html&gt; prefix from the specified string, if present.
     * @param s input string
     * @return stripped string
     */
    private static String stripHtml(String s) {
        if (s.startsWith("<html>")) {
            // 6 is the length of "<html>", so "<html>Foo" becomes "Foo".
            return s.substring(6);
        }
        return s;
    }

    //
    //  List implementation
    //

    @Override
    public E set(int index, E element) {
        E result = items.set(index, element);
        // Only the replaced row is reported; the selection is not updated even if the replaced
        // item was selected.
        fireContentsChanged(this, index, index);
        return result;
    }

    @Override
    public E remove(int index) {
        E result = items.remove(index);
        // Removals leave the selection untouched, so it may name an item no longer in the list.
        fireContentsChanged(this, -1, -1);
        return result;
    }

    @Override
    public boolean remove(Object o) {
        boolean rc = items.remove(o);
        if (rc)
            fireContentsChanged(this, -1, -1);
        return rc;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean rc = items.removeAll(c);
        if (rc)
            fireContentsChanged(this, -1, -1);
        return rc;
    }

    @Override
    public boolean retainAll(Collection<?>c) {
        boolean rc = items.retainAll(c);
        if (rc)
            fireContentsChanged(this, -1, -1);
        return rc;
    }

    @Override
    public boolean add(E element) {
        // Additions always fire a change, even when nothing was added.
        boolean rc = items.add(element);
        fireContentsChanged(this, -1, -1);
        return rc;
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean rc = items.addAll(c);
        fireContentsChanged(this, -1, -1);
        return rc;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        boolean rc = items.addAll(index, c);
        fireContentsChanged(this, -1, -1);
        return rc;
    }

    @Override
    public void clear() {
        items.clear();
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return items.containsAll(c);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    @Override
    public ListIterator<E> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return items.listIterator(index);
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        // The sub-list is a view of the internal list; changes made through it fire no events.
        return items.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return items.toArray(a);
    }

    @Override
    public int size() {
        return items.size();
    }
}
