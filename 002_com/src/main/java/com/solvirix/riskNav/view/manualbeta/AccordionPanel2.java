/*
 * Builds and maintains an accordion of manual beta editors, one item per entry in the shared
 * contract store, and turns user edits into saved changes. create() wraps each store entry in a
 * BetaValueModel; the constructor then fills a label model, installs the sort comparator,
 * refreshes the panels and finally subscribes to store events. Ids queued through markPending
 * become deletion changes the next time takePendingItems runs, alongside each item's own snapshot.
 * saveChanges applies those changes to the in-memory store first and then to the database.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.ContractListener;
import com.solvirix.riskNav.model.ContractStore;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.menu.ReferenceContract;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class AccordionPanel2 extends ManualBetaAccordion<BetaValueModel>
{
	/**
	 * Contract ids queued for removal of their whole entry; takePendingItems turns each into a
	 * DeletedRegistryChanges, and both it and clearPending empty the set.
	 */
	private Set<ContractID> pendingIds = new HashSet<>();
	private LabelModel itemModel;
	/**
	 * These three receive this panel during field initialisation, before itemModel is set;
	 * changeListener is attached to the label model in populateModel and modelListener to the
	 * store at the end of the constructor.
	 */
	private ChangeListener changeListener = new OwnerChangeListener(this);
	private ContractListener modelListener = new ContractEventRelay(this);
	private Comparator<BetaValueModel> itemComparator = new ContractTooltipComparator(this);

	public static AccordionPanel2 create()
	{
		List<BetaValueModel> models = new ArrayList<BetaValueModel>();
		ContractStore contracts = Messages.getContractStore();
		for (ContractID id : contracts.getContractIds())
		{
			BetaStore item = contracts.getEntry(id);
			models.add(new BetaValueModel(item));
		}
		SortedItemList<BetaValueModel> items = new SortedItemList<BetaValueModel>(null, models.toArray(new BetaValueModel[models.size()]));
		return new AccordionPanel2(items, true);
	}

	@SuppressWarnings("boxing")
	private AccordionPanel2(SortedItemList<BetaValueModel> items, boolean expandFirstItem)
	{
		super(items, expandFirstItem);
		// The label model is built first so itemModel is non-null for the later steps; subscribing
		// to store events comes last so no event reaches a half-built panel.
		populateModel(items);
		items.setComparator(itemComparator);
		setPreferredSize(MenuItemFactory.getScaling().createAdjustedDimension(400, 550));
		refreshAll();
		refreshPanels();
		Messages.getContractStore().addListener(modelListener);
	}

	private void populateModel(SortedItemList<BetaValueModel> items)
	{
		itemModel = new LabelModel();
		Iterator<?> iter;
		// Label the reference contracts that are contract entries.
		for (iter = ReferenceDataProvider.getInstance().loadReferenceContracts().iterator(); iter.hasNext();)
		{
			ReferenceContract contract = (ReferenceContract)iter.next();
			if (!contract.isContractEntry())
				continue;
			itemModel.setLabel(contract.getContractId(), contract.toString());
		}
		// Register the contracts that already have items.
		for (iter = items.getItems().iterator(); iter.hasNext();)
		{
			BetaValueModel beta = (BetaValueModel) iter.next();
			itemModel.addContract(beta.getModelId());
		}
		// The listener is attached only after both loops, so the labels and contracts added above
		// never reach it.
		itemModel.addChangeListener(changeListener);
	}


	/**
	 * Updates the display of panels for all {@link ManualBetaRefContractItem}s.
	 */
	private void refreshPanels()
	{
		for (Component comp : getItemComponents())
		{
			if (comp instanceof ManualBetaRefContractItem)
				refreshPanel((ManualBetaRefContractItem) comp);
		}
	}

	/**
	 * Does nothing when no panel has the id; otherwise the panel is refreshed before it is
	 * expanded.
	 */
	private void expandItem(ContractID id)
	{
		ManualBetaRefContractItem panel = findPanel(id);
		if (panel == null)
			return;
		refreshPanel(panel);
		panel.item.setExpandedState(true);
	}

	/**
	 * Re-points the panel found for oldId at newId and refreshes it, expanding it only when it is
	 * not visible; an oldId with no panel changes nothing.
	 */
	private void replaceItem(ContractID oldId, ContractID newId)
	{
		ManualBetaRefContractItem panel = findPanel(oldId);
		if (panel == null)
			return;
		panel.reloadContract(newId);
		refreshPanel(panel);
		if (!panel.isVisible())
			panel.item.setExpandedState(true);
	}

	/**
	 * Returns the panel of the given contract, or null if there is none.
	 */
	private ManualBetaRefContractItem findPanel(ContractID id)
	{
		// Linear scan that returns the first match; Objects.equals lets a null id match a panel
		// whose contract id is null.
		for (Component comp : getItemComponents())
		{
			if (!(comp instanceof ManualBetaRefContractItem))
				continue;
			ManualBetaRefContractItem panel = (ManualBetaRefContractItem) comp;
			if (Objects.equals(panel.getContractId(), id))
				return panel;
		}
		return null;
	}

	private static void refreshPanel(ManualBetaRefContractItem panel)
	{
		panel.updateTitle();
		panel.reloadRows();
		panel.revalidate();
		panel.repaint();
	}

	private void reloadItem(ContractID cid)
	{
		addItem(cid);
		refreshPanels();
	}

	/**
	 * Creates an item for this contract and adds it to the accordion.
	 * @param cid  The contract
	 */
	private void addItem(ContractID cid)
	{
		if (cid != null)
		{
			ContractStore model = Messages.getContractStore();
			// A fresh model is built from the store's current entry and flagged as added before it
			// goes into the sorted list; the view then scrolls to it.
			BetaValueModel existing = new BetaValueModel(model.getEntry(cid));
			existing.markAdded(true);
			getItems().add(existing);
			scrollToItem(existing);
		}
		else
		{
			LogWriter.Warn(this, "Cannot add accordion item with null refconid");
		}
	}

	private void removeItem(ContractID modelId)
	{
		if (modelId != null)
		{
			// Only the first panel with this contract id has its item removed; an id with no panel
			// is ignored without a warning.
			for (Component comp : getItemComponents())
			{
				if (!(comp instanceof ManualBetaRefContractItem))
					continue;
				ManualBetaRefContractItem panel = (ManualBetaRefContractItem) comp;
				if (Objects.equals(panel.getContractId(), modelId))
				{
					getItems().remove(panel.getItem());
					break;
				}
			}
		}
		else
		{
			LogWriter.Warn(this, "Cannot remove accordion item with null refconid");
		}
	}

	/**
	 * Creates the panel for the given item.
	 * @param item The panel data
	 * @return the component to display
	 */
	@Override protected ManualBetaRefContractItem createItemPanel(BetaValueModel item)
	{
		ManualBetaRefContractItem panel = new ManualBetaRefContractItem(item);
		panel.setEditor(this);
		return panel;
	}

	@Override
	protected JComponent createContentComponent()
	{
		// The add panel edits the same label model filled in populateModel.
		ManualBetaAddRefContractItem panel = new ManualBetaAddRefContractItem(itemModel);
		panel.setEditor(this);
		return panel;
	}

	/**
	 * Collects the pending changes from this accordion's configuration, and returns the collected changes.
	 * @return  Mapping from a contract's key to the changes that have resulted to the contract from this accordion
	 */
	@SuppressWarnings("boxing")
	public Map<ContractID, ManualBetaChanges> takePendingItems()
	{
		// Each item's snapshot is taken and only non-null, non-empty ones are kept. Pending ids
		// are written afterwards, so a deletion replaces edits for the same id: if contract A has
		// two edited betas and is also pending, the map holds only A's DeletedRegistryChanges.
		Map<ContractID, ManualBetaChanges> pending = new HashMap<ContractID, ManualBetaChanges>();
		for (BetaValueModel item : getItems().getItems())
		{
			ManualBetaChanges changes = item.takeSnapshot();
			if (changes != null && !changes.isEmpty())
				pending.put(item.getModelId(), changes);
		}
		for (ContractID cid : pendingIds)
			pending.put(cid, new DeletedRegistryChanges(cid));
		// Emptying the set here keeps the same deletions from being returned by a later call.
		pendingIds.clear();
		getItems().updateAll();
		getItems().notifyChange();
		return pending;
	}

	/**
	 * Discards all pending changes.
	 */
	public void clearPending()
	{
		// Each snapshot is taken and dropped, consuming the edits as takePendingItems does but
		// without building a result.
		for (BetaValueModel item : getItems().getItems())
			item.takeSnapshot();
		pendingIds.clear();
		getItems().updateAll();
		getItems().notifyChange();
	}

	@Override
	protected void populateItems()
	{
		refreshPanels();
		revalidate();
		repaint();
	}

	/**
	 * Persists changes.
	 */
	public void saveChanges()
	{
		refreshSummaries();
		Map<ContractID, ManualBetaChanges> changes = takePendingItems();
		Runnable saveTask = Messages.getSaveTask();
		ContractStore model = Messages.getContractStore();
		for (Map.Entry<ContractID, ManualBetaChanges> entry : changes.entrySet())
		{
			ManualBetaChanges delta = entry.getValue();
			ContractID refcid = entry.getKey();
			Map<ContractID, Double> edits = delta.getUpdatedBetas();
			Set<ContractID> removals = delta.getRemovedContracts();
			// Local model
			applyItemChanges(model, refcid, edits, removals);
			// 데이터베이스 변경 사항을 유지합니다.
			boolean updatedRefContract = DbUtils.saveContractChanges(saveTask, edits, refcid, removals);
			// A registry deletion removes the contract from the store only when the save reports
			// that the reference contract was not updated.
			if (!updatedRefContract && delta.isRegistryDeletion())
				model.removeContract(refcid);
		}
	}

	private void refreshSummaries()
	{
		for (Component comp : getItemComponents())
		{
			if (comp instanceof ManualBetaRefContractItem)
				((ManualBetaRefContractItem) comp).table.reloadRows();
		}
	}

	/**
	 * Updates are written before deletions, so an id in both ends up removed: updates {X=1.2} with
	 * deletions {X} leave no X in the entry.
	 */
	private static void applyItemChanges(ContractStore model, ContractID refcid, Map<ContractID, Double> updates, Set<ContractID> deletions)
	{
		BetaStore entry = model.getEntry(refcid);
		for (Iterator<?> iter = updates.entrySet().iterator(); iter.hasNext();)
		{
			@SuppressWarnings("unchecked")
			Map.Entry<ContractID, Double> betaEntry = (Map.Entry<ContractID, Double>)iter.next();
			entry.put(betaEntry.getKey(), betaEntry.getValue());
		}
		for (ContractID deleteId : deletions)
			entry.remove(deleteId);
	}

	LabelModel getItemModel()                   { return itemModel; }

	/**

	 * 주어진 계약의 항목을 선택합니다.

	 *

	 * @param modelId

	 *            선택할 계약

	 */
	void selectItem(ContractID modelId)
	{
		// Selects only the first item with a matching model id; an id with no item changes
		// nothing.
		for (BetaValueModel item : getItems().getItems())
		{
			if (!Objects.equals(item.getModelId(), modelId))
				continue;
			item.setSelected(true);
			break;
		}
	}

	/**
	 * Package-level access to the pending set, plus static bridges into the private refresh and
	 * item operations for code in this package that holds an instance.
	 */
	void markPending(ContractID id)             { pendingIds.add(id); }
	boolean isPending(ContractID id)            { return pendingIds.contains(id); }
	boolean unmarkPending(ContractID id)        { return pendingIds.remove(id); }
	static void refreshPanelsOf(AccordionPanel2 a)               { a.refreshPanels(); }
	static void reloadItemOf(AccordionPanel2 a, ContractID id)        { a.reloadItem(id); }
	static void removeItemOf(AccordionPanel2 a, ContractID id)        { a.removeItem(id); }
	static void replaceItemOf(AccordionPanel2 a, ContractID o, ContractID n)   { a.replaceItem(o, n); }
	static void expandItemOf(AccordionPanel2 a, ContractID id)        { a.expandItem(id); }
	static LabelModel getItemModelOf(AccordionPanel2 a)    { return a.itemModel; }
}
