/*
 * Builds and selects the entries of the reference contract combo. Subclasses supply the primary
 * items, secondary items and a default contract ID. buildItems merges these with the recent list,
 * sorts them and replaces the entry matching the default with its selected form. selectDefault
 * then picks the first combo entry that has a contract and mirrors it into the field read by
 * getSelected. The recent list passed in is shared, and filterItems may shorten it.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ReferenceContractItems
{

    public ReferenceContractItems(List<ReferenceContractOption> recent, ReferenceContractDialog.ReferenceContractCombo referencecontractcombobox, List<ReferenceContractOption> candidateItems)
    {
        recentItems = recent;
        combo = referencecontractcombobox;
        candidates = candidateItems;
    }

    /**
     * Secondary items are filtered against the recent list first. An empty option is added only
     * when at least two survive: two items become three, one stays one. The result is then merged
     * into the primary list.
     */
    public List<ReferenceContractOption> buildItems()
    {
        java.util.List<ReferenceContractOption> list = getPrimaryItems();
        java.util.List<ReferenceContractOption> extra = filterItems(getSecondaryItems(), recentItems);
        if(extra.size() > 1)
            extra.add(ReferenceContractOption.emptyOption());
        extra = mergeItems(list, extra);
        return sortAndMark(extra);
    }

    /**
     * With no candidates the current selection is left untouched; with candidates but no combo
     * item holding a contract, the selection is cleared.
     */
    public void selectDefault()
    {
        if(candidates.isEmpty())
            return;
        int i = findSelectableIndex();
        if(0 > i)
        {
            selected = null;
            return;
        } else
        {
            combo.setSelectedIndex(i);
            // Reads the item back from the combo, so the selected field matches whatever the combo
            // actually holds.
            syncSelection();
            return;
        }
    }

    public ReferenceContractOption getSelected()
    {
        return selected;
    }

    /**
     * Returns the first index whose item is non-null and has a contract, or -1 after logging a
     * warning. For the items separator, text item and contract item, the first two report no
     * contract, so the result is 2.
     */
    private int findSelectableIndex()
    {
        Object comp;
        int i = 0;
        int itemCount = combo.getItemCount();
        while ( i < itemCount) {
            comp = combo.getItemAt(i);
            if (comp != null) {
                if (!(((ReferenceContractOption)(comp)).hasContract())) {
                    i ++;
                    continue;
                } 
                return i;
            }
            i ++;
        }
        LogWriter.Warn(this, new Object[]{"No selectable reference contract combo item."});
        return -1;
    }
    private void syncSelection()
    {
        // Anything that is not a ReferenceContractOption, including null, clears the selection.
        Object obj = combo.getSelectedItem();
        if(obj instanceof ReferenceContractOption)
        {
            selected = (ReferenceContractOption)obj;
            return;
        } else
        {
            selected = null;
            return;
        }
    }

    protected abstract List<ReferenceContractOption> getPrimaryItems();

    protected abstract List<ReferenceContractOption> getSecondaryItems();

    protected abstract ContractID getDefaultContractId();

    /**
     * Starts from a copy of list and appends each extra option whose contract ID already occurs in
     * list; any other option is dropped. Neither input is modified.
     */
    static List<ReferenceContractOption> mergeItems(List<ReferenceContractOption> list, List<ReferenceContractOption> extra)
    {
        java.util.List<ReferenceContractOption> merged = new ArrayList<>(list);
        for(ReferenceContractOption referencecontractoption : extra)
        {
            if(ReferenceContractOption.containsContract(list, referencecontractoption.getContractId()))
                merged.add(referencecontractoption);
        }
        return merged;
    }

    // Items the check rejects are also removed from the given source list.
    static List<ReferenceContractOption> filterItems(List<ReferenceContractOption> list, List<ReferenceContractOption> source)
    {
        // Starts from a copy of list and walks source. An option whose contract ID is found in the
        // growing result is appended as well, even though that contract is already present.
        Iterator iterator = null;
        java.util.List<ReferenceContractOption> result = new ArrayList<>(list);
        iterator = source.iterator();
        ReferenceContractOption referencecontractoption;
        do
        {
            if(!iterator.hasNext())
                break;
            referencecontractoption = (ReferenceContractOption)iterator.next();
            if(ReferenceContractOption.containsContract(result, referencecontractoption.getContractId()))
                result.add(referencecontractoption);
            else
                iterator.remove();
        } while(true);
        return result;
    }

    /**
     * Sorts the list, swaps the first option whose contract ID equals the default for asSelected
     * of it, then sorts again because the replacement may order differently. Only one option is
     * marked; with no match the list is just sorted. The list is sorted in place and returned.
     */
    private List<ReferenceContractOption> sortAndMark(List<ReferenceContractOption> list)
    {
        Collections.sort(list);
        ContractID contractid = getDefaultContractId();
        int i = 0;
        ReferenceContractOption option;
        do
        {
            if(i >= list.size())
                break;
            option = list.get(i);
            ContractID optionId = option.getContractId();
            if(optionId.equals(contractid))
            {
                list.set(i, ReferenceContractOption.asSelected(option));
                break;
            }
            i++;
        } while(true);
        Collections.sort(list);
        return list;
    }

    private final ReferenceContractDialog.ReferenceContractCombo combo;
    private final List<ReferenceContractOption> candidates;
    private final List<ReferenceContractOption> recentItems;
    /**
     * Set only by selectDefault; it is null until then, or when no selectable item exists.
     */
    private ReferenceContractOption selected;
}
