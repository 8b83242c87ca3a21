/*
 * Keeps a Swing list model of expiry labels and the user's selection over them, where the "All"
 * entry sets a flag instead of joining the selection list. getSelectedOrDefault turns the flag,
 * the active state and the stored labels into an effective selection that is never empty, and
 * setItems compares that result before and after replacing the items to report whether the
 * effective selection changed. The static helpers convert such label lists to Expiry values and
 * compare two Expiry lists without regard to order.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;

/**
 * A list-model of expiry labels.
 *
 * <p>The list of items can change at run-time. Selecting the "All" item
 * stands for a selection of all indices (in the model).
 */
public class ExpiryListModel extends AbstractListModel<String>
{
    private boolean active = true;
    /**
     * Set only by selectIndices when the index of the "All" label is chosen; the label itself is
     * then kept out of selection.
     */
    private boolean sentinelSelected = false;
    List<String> items = new ArrayList<>();
    /**
     * Labels may outlive their items, so readers such as getSelectedOrDefault and isSelected check
     * them against items.
     */
    List<String> selection = new ArrayList<>();

    public boolean setItems(String[] items)
    {
        List<String> oldSelection = getSelectedOrDefault();
        boolean isDirty = false;
        // The old list serves as a checklist: each new item removes one match, so any miss or any
        // leftover marks the item set as changed.
        List<String> bckp = this.items;
        this.items = new ArrayList<>();

        for(String item : items)
        {
            this.items.add(item);
            boolean wasSelected = bckp.remove(item);
            isDirty = isDirty || !wasSelected;
        }

        fireContentsChanged(this, 0, this.items.size());
        // Leftover old items mean something was removed, e.g. old [A,B] and new [A] leave [B].
        isDirty = isDirty || (bckp.size() > 0);

        if(isDirty)
        {
            // With "All" in force, or the placeholder alone, the selection counts as unchanged,
            // because the later deepEquals then compares the old list with itself.
            List<String> newSelection = oldSelection.size() <= 1 && (isMultiSelection() || isPlaceholderSelected()) ?
                oldSelection : getSelectedOrDefault();

            // Returns true only when the effective selection differs, e.g. selection [B] with new
            // items [A,C] gives old [B] and new [Total].
            isDirty = !Arrays.deepEquals(oldSelection.toArray(), newSelection.toArray());
        }

        return isDirty;
    }

    @Override
    public String getElementAt(int index)
    {
        return items.get(index);
    }

    public int indexOfItem(String item)
    {
        return items.indexOf(item);
    }

    public boolean isPlaceholderSelected()
    {
        return selection.contains(RiskNavConstants.totalCaption);
    }

    @Override
    public int getSize()
    {
        return items.size();
    }

    /**
     * Indices are model positions; one past the item count throws from items.get.
     */
    public void selectIndices(int[] indices)
    {
        selection.clear();
        this.sentinelSelected = false;
        int idxOfSentinel = indexOfSentinel();
        for(int item : indices)
        {
            if (item == idxOfSentinel) // "All" item
                this.sentinelSelected = true;
            else
                selection.add( items.get(item) );
        }
    }

    public List<String> getSelectedOrDefault()
    {
        // Collecting the selected items that are still in the model.
        // Returning the "Total"-item if, at the end of all that, no item is left in the selection.

        List<String> tmp = new ArrayList<>();

        // An inactive model ignores any selection and falls through to the placeholder.
        if(getActive())
        {
            if (!isMultiSelection())
            {
                for (String item : selection)
                {
                    if (items.contains(item))
                        tmp.add(item);
                }
            }
            else
                tmp.addAll(items);
        }

        // Guarantees a non-empty result, so callers always get at least the "Total" caption.
        if(tmp.size() == 0)
            tmp.add(RiskNavConstants.totalCaption);

        return tmp;
    }

    public boolean getActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isSelected(String item)
    {
        return selection.contains(item) && items.contains(item);
    }

    public boolean isMultiSelection()
    {
        // With one item or none, "All" gives no multi-selection and getSelectedOrDefault reads the
        // stored labels instead.
        return (sentinelSelected && items.size() > 1);
    }

    public int indexOfSentinel()
    {
        return items.indexOf(RiskNavConstants.allCaption);
    }

    public int itemCount()
    {
        return items.size();
    }

    public static List<Expiry> parseExpiries(List<String> selection)
    {
        // Converts the GUI labels that correspond to individual items in the model
        // and the "Total", "Spot", "All" GUI labels to a list of expiries.
        // "Total" and "All" map to null; labels that fail to parse are skipped.

        List<Expiry> filter = new ArrayList<>();
        for(String item : selection)
        {
            try
            {
                if(RiskNavConstants.totalCaption.equals(item) ||
                    RiskNavConstants.allCaption.equals(item))
                    filter.add(null);
                else if(RiskNavConstants.spotCaption.equals(item))
                    filter.add(Expiry.SPOTEXPIRY);
                else
                {
                    // YYYY-MM-DD to YYYYMMDD
                    filter.add(Expiry.valueOf(item.replaceAll("-", "")));
                }
            }
            catch(ParseException ex)
            {
                LogWriter.Warn(ExpiryListModel.class, ex);
            }
        }
        return filter;
    }

    public static boolean sameExpiries(List<Expiry> set1, List<Expiry> set2)
    {
        boolean same;

        // A null list is never equal to anything, even to another null.
        same = set1 != null && set2 != null;

        if(same)
        {
            same = set1.size() == set2.size();
            if(same)
            {
                // Null entries are keyed as "null", so the "Total" and "All" entries from
                // parseExpiries compare equal to each other.
                Set<String> tmp = new HashSet<>();
                for(Expiry t : set1)
                {
                    tmp.add(t == null ? "null" : t.toYYYYMMDD());
                }
                for(Expiry t : set2)
                {
                    // Equal sizes plus the set catch duplicate mismatches: [a,a,b] against [a,b,b]
                    // fails on the second b.
                    same = same && tmp.remove(t == null ? "null" : t.toYYYYMMDD());
                    if(!same)
                        break;
                }
                // Any key not removed means set1 held a value missing from set2.
                same = same && tmp.size() == 0;
            }
        }
        return same;
    }
}
