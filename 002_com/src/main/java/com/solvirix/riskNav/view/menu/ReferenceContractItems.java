package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only combo box items updating utility
 */
public abstract class ReferenceContractItems
{
	private final List<ContractOption> contextItems;
	private final ContractComboBox combo;
	private ContractOption selected;
	private final List<ContractOption> allItems;

	/**
	 * Constructor.
	 *
	 * @param contextItems items filtered against the context items
	 * @param combo        the combo box
	 * @param allItems     items checked before selecting a default
	 */
	public ReferenceContractItems(List<ContractOption> contextItems, ContractComboBox combo, List<ContractOption> allItems)
	{
		this.contextItems = contextItems;
		this.combo = combo;
		this.allItems = allItems;
	}

	/**
	 * Builds item list for combo-box model.
	 *
	 * @return the List of the {@link ContractOption}
	 */
	public List<ContractOption> getItems()
	{
		// Steps: keep only changed contracts present in the context list, add an empty option when
		// more than one results, merge with all items, then sort and mark the current one.
		List<ContractOption> line = fetchAllItems();
		List<ContractOption> result;
		List<ContractOption> originLoaded = fetchContextItems();

		// This also removes non-matching entries from contextItems itself, so the stored list
		// shrinks on each call.
		result = retainMatching(originLoaded, contextItems);

		if (result.size() > 1)
		{
			result.add(ContractOption.emptyOption());
		}

		result = mergeMatching(line, result);

		return sortAndMarkCurrent(result);
	}

	/**
	 * Selects the first selectable item, if any.
	 */
	public void selectDefault()
	{
		// An empty allItems list leaves the combo and the previous selection untouched.
		if (allItems.isEmpty())
		{
			return;
		}

		int remainingIndex = findSelectableIndex();
		if (remainingIndex > -1)
		{
			combo.setSelectedIndex(remainingIndex);
			syncSelected();
		}
		else
		{
			//if no item can be selected, there is nothing to select
			selected = null;
		}
	}

	/**
	 * Current selected candidate.
	 *
	 * @return the selected {@link ContractOption}
	 */
	public ContractOption getSelected()
	{
		return selected;
	}

	private int findSelectableIndex()
	{
		int remainingIndex = -1;
		// The first non-null contract entry wins; header or empty rows are skipped.
		for (int i = 0, count = combo.getItemCount(); i < count; i++)
		{
			ContractOption item = combo.getItemAt(i);
			//find the first element we could consider as selectable
			if (item != null && item.isContractEntry())
			{
				remainingIndex = i;
				break;
			}
		}
		if (remainingIndex == -1)
		{
			LogWriter.Warn(this, "No selectable reference contract combo item.");
		}
		return remainingIndex;
	}

	private void syncSelected()
	{
		Object newItem = combo.getSelectedItem();
		if (newItem instanceof ContractOption)
		{
			selected = (ContractOption) newItem;
		}
		else
		{
			selected = null;
		}
	}

	/**
	 * All combo items.
	 *
	 * @return the list of the {@link ContractOption}
	 */
	protected abstract List<ContractOption> fetchAllItems();

	/**
	 * Items related to the container context.
	 *
	 * @return the List of the {@link ContractOption}
	 */
	protected abstract List<ContractOption> fetchContextItems();

	/**
	 * Resolve current context's selected ID.
	 *
	 * @return the current {@link ContractID} for the selected item
	 */
	protected abstract ContractID currentContractId();

	/**
	 * Adds the target items whose contract is contained in the base list to a copy of the base list.
	 *
	 * @param base   The List of the some {@link ContractOption}
	 * @param target The List of the different {@link ContractOption}
	 * @return the List of the result merged options
	 */
	static List<ContractOption> mergeMatching(List<ContractOption> base, List<ContractOption> target)
	{
		List<ContractOption> result = new ArrayList<>(base);
		for (ContractOption option : target)
		{
			// Matching is checked against the unmodified base, so each target option is added at
			// most once per occurrence in target.
			if (ContractOption.containsContract(base, option.getContractId()))
			{
				result.add(option);
			}
		}
		return result;
	}

	/**
	 * Adds matching target items to a copy of the base list and removes unmatching items from the target list.
	 *
	 * @param base   The List of the some {@link ContractOption}
	 * @param target The List of the different {@link ContractOption}
	 * @return the List of the {@link ContractOption} after retaining operations
	 */
	static List<ContractOption> retainMatching(List<ContractOption> base, List<ContractOption> target)
	{
		List<ContractOption> result = new ArrayList<>(base);
		for (Iterator<ContractOption> iterator = target.iterator(); iterator.hasNext(); )
		{
			ContractOption option = iterator.next();

			// Matching is checked against the growing result, so a target option added earlier in
			// the loop can also make later duplicates match.
			if (!ContractOption.containsContract(result, option.getContractId()))
			{
				iterator.remove();
			}
			else
			{
				result.add(option);
			}
		}

		return result;
	}

	private List<ContractOption> sortAndMarkCurrent(List<ContractOption> combinedList)
	{
		// Sorting again after the mark lets the selected flag affect the order; only the first
		// option whose ID matches the current ID is marked.
		Collections.sort(combinedList);

		// mark current selected id -- if possible
		ContractID currentId = currentContractId();
		for (int i = 0, count = combinedList.size(); i < count; i++)
		{
			ContractOption option = combinedList.get(i);
			if (option.getContractId().equals(currentId))
			{
				combinedList.set(i, ContractOption.selected(option));
				break;
			}
		}

		Collections.sort(combinedList);
		return combinedList;
	}
}
