package com.solvirix.riskNav.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import riskfeed.api.IssuerITF;

/**
 * Custom combo box model that allows modifications of the underlying list.
 *
 * @param <E> list type
 */
public class ComboListModel<E> extends AbstractListModel<E> implements ComboBoxModel<E>, List<E> {
  /** Items. */
  private final List<E> items;

  /** Selected. */
  private E selected = null;

  /** Constructor. */
  public ComboListModel() {
    items = new ArrayList<>();
  }

  /**
   * Constructor.
   *
   * @param elems items
   */
  @SafeVarargs
  public ComboListModel(final E... elems) {
    super();

    // A null or empty array gives an empty list with no selection.
    if (elems == null || elems.length == 0) {
      items = new ArrayList<>();
    } else {
      items = new ArrayList<>(elems.length);

      for (Object elem : elems) items.add((E) elem);

      // A non-empty array makes its first element the selection, even if that element is null.
      if (items.size() > 0) selected = items.get(0);
    }
  }

  /**
   * Constructor.
   *
   * @param list items
   */
  public ComboListModel(final List<E> list) {
    if (list == null) {
      items = new ArrayList<>();
    } else {
      // The list is copied, so later changes to the caller's list do not reach this model.
      items = new ArrayList<>(list);

      if (items.size() > 0) selected = items.get(0);
    }
  }

  /**
   * Reinitializes the model with the specified new list of elements.
   *
   * @param elems new elements
   */
  public void setItems(final List<E> elems) {
    items.clear();
    items.addAll(elems);

    // reset selection if current is not in the list
    int idx = elems.indexOf(selected);

    if (idx < 0) {
      if (elems.size() > 0) selected = elems.get(0);
      else selected = null;
    }

    // Index range -1..-1 tells listeners the whole list may have changed.
    fireContentsChanged(this, -1, -1);
  }

  /** Returns selected item. */
  @Override
  public Object getSelectedItem() {
    return selected;
  }

  /** set selected item. */
  @Override
  @SuppressWarnings("unchecked")
  public void setSelectedItem(Object anItem) {
    // Only an actual change fires an event, so setting the same item twice notifies once.
    if ((selected != null && !selected.equals(anItem)) || (selected == null && anItem != null)) {
      selected = (E) anItem;
      fireContentsChanged(this, -1, -1);
    }
  }

  @Override
  public E getElementAt(int index) {
    // Out-of-range indexes return null instead of throwing, unlike get().
    return index < 0 ? null : index < items.size() ? items.get(index) : null;
  }

  @Override
  public int getSize() {
    return items.size();
  }

  /**
   * Returns selected index.
   *
   * @return index of selected element or -1 if nothing selected
   */
  public int getSelectedIndex() {
    return selected == null ? -1 : items.indexOf(selected);
  }

  /**
   * Returns copy of elements in the current list.
   *
   * @return copy of elements in the current list
   */
  public List<E> copyItems() {
    return new ArrayList<>(items);
  }

  /**
   * Filters the current list by the given prefix.  All the items
   * in the list whose text or issuer name starts with the prefix are returned.
   *
   * @param prefix prefix string
   *
   * @return items that start with the prefix, all the items if the prefix is null or empty,
   *         or the first item if nothing in the list starts with the specified prefix
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public List<E> filterByPrefix(String prefix) {
    if (prefix == null) return copyItems();
    if (prefix.length() == 0) return copyItems();

    prefix = prefix.toLowerCase();

    final List<E> ret = new ArrayList<>();

    // An item matches on its display text, with a leading <html> tag stripped, or on its issuer
    // name if it is an IssuerITF.
    for (final Object o : items) {
      if (o != null) {
        final String str = stripHtml(o.toString()).toLowerCase();

        if (str.startsWith(prefix)) {
          ret.add((E) o);
          continue;
        }
      }

      if (o == null) continue;
      if (!(o instanceof IssuerITF)) continue;
      final IssuerITF iss = (IssuerITF) o;

      if (iss.getIssuerName().toLowerCase().startsWith(prefix)) {
        ret.add((E) o);
      }
    }

    // if nothing in return list starts with the prefix and the original
    // list is not empty, add its first element to the return element
    // just for convenience
    if (!items.isEmpty() && ret.isEmpty()) {
      ret.add(items.get(0));
    }

    return ret;
  }

  private static String stripHtml(String s) {
    if (s.startsWith("<html>")) {
      // 6 is the length of "<html>"; only the opening tag is removed, so a later "</html>" stays
      // in the text.
      s = s.substring(6);
    }

    return s;
  }

  @Override
  public E set(int index, E element) {
    // Replacing an item does not change the selection, even when the replaced item was selected.
    E previous = items.set(index, element);
    fireContentsChanged(this, index, index);
    return previous;
  }

  @Override
  public boolean remove(Object o) {
    // Removing the selected item leaves it selected; getSelectedIndex then returns -1.
    boolean changes = items.remove(o);

    if (changes)
      fireContentsChanged(this, -1, -1);

    return changes;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    boolean changes = items.removeAll(c);

    if (changes)
      fireContentsChanged(this, -1, -1);

    return changes;
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    boolean changes = items.retainAll(c);

    if (changes)
      fireContentsChanged(this, -1, -1);

    return changes;
  }

  @Override
  public boolean add(E element) {
    boolean ret = items.add(element);
    fireContentsChanged(this, -1, -1);
    return ret;
  }

  @Override
  public void add(int index, E element) {
    items.add(index, element);
    fireContentsChanged(this, -1, -1);
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    boolean ret = items.addAll(c);
    fireContentsChanged(this, -1, -1);
    return ret;
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> c) {
    boolean ret = items.addAll(index, c);
    fireContentsChanged(this, -1, -1);
    return ret;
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
  public E remove(int index) {
    // Like the other removals, a change event is fired here.
    E removed = items.remove(index);
    fireContentsChanged(this, -1, -1);
    return removed;
  }

  @Override
  public int size() {
    return items.size();
  }
}
