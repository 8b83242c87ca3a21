/*
 * Editor panel with one collapsible item per contract in the contract store, a comparator
 * installed on the model, and a filler item that holds a contract picker. The constructor loads
 * display labels from reference data into a shared label cache, refreshes every item view, then
 * subscribes to store events through a ContractEventForwarder. Edits build up in each
 * ContractValueModel. save commits open table edits, gathers change sets with collectChanges,
 * applies them to the in-memory store and writes them through DbUtils. Contracts marked pending
 * are turned into deletion change sets when changes are collected.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.ib.jolt.util.Objects;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.ContractListener;
import com.solvirix.riskNav.model.ContractStore;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.ReferenceContractOption;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class BetaAccordion extends AccordionPanel<ContractValueModel> {
	
	/**
	 * Item width; also the limit given to the sizer of each item body panel.
	 */
	static final int WIDTH = 400;
	
	/**
	 * Limit given to the sizer of each item's table scroller.
	 */
	static final int HEIGHT = 376;
	
	/**
	 * Used as both minimum and preferred size of every item header.
	 */
	static final Dimension HEADER_SIZE = new Dimension(WIDTH, 20);
		
	/**
	 * 420 by 600, which is 20 pixels wider than the items.
	 */
	private static final Dimension PANEL_SIZE = new Dimension(WIDTH + 20, 600);
	
	private static Icon expandIcon = IconRegistry.getPivotIcon("ManualBetaExpandIcon").getIcon();
	private static Icon collapseIcon = IconRegistry.getPivotIcon("ManualBetaCollapseIcon").getIcon();
	static Icon deleteIcon =  IconRegistry.loadIcon("com/solvirix/riskNav/icons/Delete16.gif");
	
	/**
	 * Contracts marked for registry deletion; collectChanges turns each one into a
	 * RegistryDeletedChanges and then empties the set.
	 */
	private Set<ContractID> pendingContracts = new HashSet<ContractID>();
	
	/**
	 * Label cache shared with each item view and handed to the filler's picker.
	 */
	private ContractLabelCache itemModel;
	private ChangeListener changeListener = new ChangeForwarder(this);
	private ContractListener contractListener = new ContractEventForwarder(this);
	private Comparator<ContractValueModel> comparator = new ContractLabelComparator(this);

	/**
	 * Wraps each entry of the contract store in a ContractValueModel and builds the accordion
	 * model from them, with a null first argument.
	 */
	public static BetaAccordion create() {
		List<ContractValueModel> values = new ArrayList<ContractValueModel>();
		ContractStore registry = Messages.getContractStore();
		for(ContractID id : registry.getContractIds()) {
			BetaStore source = registry.getEntry(id);
			values.add(new ContractValueModel(source));
		}
		Accordion<ContractValueModel> model = new Accordion<ContractValueModel>(null, values.toArray(new ContractValueModel[values.size()]));
		return new BetaAccordion(model, true);
	}
	
	@Override public void updateFont() {
		super.updateFont();
		Messages.applyFonts(this, FontType.BASE.getFont(), 
				FontType.BASE.getFont());
	}
	
	private BetaAccordion(Accordion<ContractValueModel> model, boolean dummy) {
		super(model, dummy);

		// Labels must be loaded before the items refresh, because refreshBorder reads each title
		// from this cache.
		populateModel(model);
		
		model.setComparator(comparator);
		setPreferredSize(PANEL_SIZE);
	
		refreshItems();
		refreshAllItems();
		
        // Registered last, so store events only reach a fully built panel.
        Messages.getContractStore().addListener(contractListener);
	}
	
	/**
	 * Records a label for each reference option that has a contract, then calls getLabel for each
	 * item's current contract without keeping the result. The change listener is attached only at
	 * the end, so none of this initial loading reaches it.
	 */
	@SuppressWarnings("unchecked") 
	private void populateModel(Accordion<ContractValueModel> model) {
		itemModel = new ContractLabelCache();
		
		boolean cfu = false;
		Iterator elementIterator = null;

		elementIterator = ReferenceDataProvider.getInstance().loadReferenceContracts().iterator();
		cfu = elementIterator.hasNext();
		while (cfu) {
			ReferenceContractOption element = (ReferenceContractOption) elementIterator.next();

			boolean hcfu = element.hasContract();

			if (hcfu) {
				itemModel.putLabel(element.getContractId(), element.toString());

			}
			cfu = elementIterator.hasNext();
		}

        elementIterator = model.getItems().iterator();    
        cfu = elementIterator.hasNext();
			for (;;) {
				if (!cfu)
					break;
				ContractValueModel betaModel = (ContractValueModel) elementIterator.next();
				
				itemModel.getLabel(betaModel.getCurrentContractId());
				
				cfu = elementIterator.hasNext();
			}
        
            itemModel.addChangeListener(changeListener);
	}
	
	/**
	 * Only RefConAccordionItem children are refreshed; the filler and any other child are skipped.
	 */
	private void refreshAllItems() {
		for (Iterator<Component> i = getChildComponents().iterator(); i.hasNext();) {
			Component child = i.next();
			if (child instanceof RefConAccordionItem)
				refreshItem((RefConAccordionItem) child);
		}		
	}
	
	/**
	 * Does nothing when no item view shows refConId.
	 */
	private void openItem(ContractID refConId) {
		RefConAccordionItem item = findItem(refConId);
		if (item == null)
			return;

		refreshItem(item);
		item.getItem().setActive(true);
	}
	
	/**
	 * The view found by the old ID has its model reset to the new ID before the refresh, so its
	 * title and rows are rebuilt for newId.
	 */
	private void updateItemContract(ContractID oldId, ContractID newId) {
		RefConAccordionItem item = findItem(oldId);
		if (item == null)
			return;
		
		item.setContract(newId);
		refreshItem(item);
	
		// An item that is hidden after its contract changes has its active flag set, the same flag that
		// openItem sets.
		if (!item.isVisible())
			item.getItem().setActive(true);
	}
	
	/**
	 * Returns the first matching item view, or null when none matches.
	 */
	private RefConAccordionItem findItem(ContractID refConId) {
		for (Iterator<Component> i = getChildComponents().iterator(); i.hasNext();) {
			Component child = i.next();
			
			if (child instanceof RefConAccordionItem) {
				RefConAccordionItem item = (RefConAccordionItem) child;
				if (Objects.equals(item.getContract(), refConId))
					return item;
			}
		}
		return null;
	}

	private void refreshItem(RefConAccordionItem item) {
		item.refreshBorder();
		item.refreshTable();
		item.revalidate();
		item.repaint();
	}
	
	/**
	 * Every item is refreshed after the insert, not only the new one.
	 */
	private void addContract(ContractID id) {
		insertItem(id);
		refreshAllItems();
	}
	
	/**
	 * A null id logs a warning and adds nothing.
	 */
	private void insertItem(ContractID id) {	
		if(id != null){
			ContractValueModel item = new ContractValueModel(Messages.getContractStore().getEntry(id));
			// The new item starts with its enabled flag set, which the panels treat as expanded.
			item.setEnabled(true);
			getItems().add(item);
			scrollToItem(item);
		} else {
			LogWriter.Warn(this, "Cannot add accordion item with null refconid");
		}
	}
	
	/**
	 * Removes the model of the first view showing id and stops there; a null id only logs a
	 * warning.
	 */
	private void removeItem(ContractID id) {		
		if (id != null) {
			for (Iterator<Component> i = getChildComponents().iterator(); i.hasNext();) {
				Component component = i.next();
				if (component instanceof RefConAccordionItem) {
					RefConAccordionItem item = (RefConAccordionItem) component;
					if (Objects.equals(item.getContract(), id)) {
						getItems().remove(item.getItem());
						return;
					}
				}
			}			
		} else {
			LogWriter.Warn(this, "Cannot remove accordion item with null refconid");
		}	
	}
	
	/**
	 * setParent builds the view's layout, so the view has no children before this point.
	 */
	@Override protected RefConAccordionItem createItemView(ContractValueModel item) {
		RefConAccordionItem panel = new RefConAccordionItem(item);
		panel.setParent(this);
		return panel;
	}
	
	@Override protected JComponent createFiller() {
		NewRefContractItem panel = new NewRefContractItem(itemModel);
		panel.setParent(this);
		return panel;
	}	
	
	/**
	 * An item's snapshot is kept only when it is non-null and not empty. Pending deletions are put
	 * afterwards, so for a contract that has both, the deletion set replaces the edit set.
	 * Example: A with two edited betas, B unchanged and C pending give {A: edits, C: deletion}.
	 * The pending set is then cleared, and the item list is reset and updated.
	 */
	public Map<ContractID, ManualBetaChanges> collectChanges() {
		Map<ContractID, ManualBetaChanges> model = new HashMap<ContractID, ManualBetaChanges>();
		
		for (Iterator<ContractValueModel> i = getItems().getItems().iterator(); i.hasNext();) {
			ContractValueModel item = i.next();
			
			ManualBetaChanges changeSet = item.takeSnapshot();
			if (changeSet != null && !changeSet.isEmpty())
				model.put(item.getCurrentContractId(), changeSet);
		}
		
		for (Iterator<ContractID> i = pendingContracts.iterator(); i.hasNext();) {
			ContractID id = i.next();
			
			RegistryDeletedChanges changeSet  = new RegistryDeletedChanges(id);
			model.put(id, changeSet);
		}
		
		pendingContracts.clear();
		getItems().setAllSelected();
		getItems().update();
		return model;
	}	
	
	/**
	 * Runs the same reset steps as collectChanges but throws every snapshot away instead of
	 * returning it.
	 */
	public void clearPending() {
		for (Iterator<ContractValueModel> i = getItems().getItems().iterator(); i.hasNext();) {
			ContractValueModel item = i.next();
			item.takeSnapshot();
		}
		pendingContracts.clear();
		getItems().setAllSelected();
		getItems().update();
	}

	@Override protected void onItemsChanged() {
		refreshAllItems();
		revalidate();
		repaint();
	}
	
	public void save() {
		// Table edits are committed first so that values still being typed are in the models when
		// the snapshots are taken.
		commitEdits();
		
		Map<ContractID, ManualBetaChanges> changes = collectChanges();

		Runnable saveTask = Messages.getSaveTask();
		ContractStore registry = Messages.getContractStore();
		
		for(Map.Entry<ContractID, ManualBetaChanges> entry : changes.entrySet()) {
			ManualBetaChanges changeSet = entry.getValue();
			ContractID id = entry.getKey();
			
			Map<ContractID, Double> added = changeSet.getUpdated();
			Set<ContractID> removed = changeSet.getRemoved();
			// The in-memory store is changed before the database write.
			applyContractChanges(registry, id, added, removed);
			
			boolean ok = DbUtils.saveContracts(saveTask, added, id, removed);
			boolean deleted = !ok && changeSet.isRegistryDeleted();
			if (deleted)
				registry.removeContract(id);
		}
	}

	void commitEdits() {
		// stop editing in the table of every item
		for(Iterator<Component> i = getChildComponents().iterator(); i.hasNext();) {
			Component child = i.next();
			if (child instanceof RefConAccordionItem) {
				((RefConAccordionItem) child).table.stopEditing();
			}
		}		
	}
	
	/**
	 * Updates are put before removals, so an ID that appears in both ends up removed from the
	 * entry.
	 */
	private void applyContractChanges(ContractStore registry, ContractID contractId,
			Map<ContractID, Double> added, Set<ContractID> removed) {
		BetaStore source = registry.getEntry(contractId);

		for(Map.Entry<ContractID, Double> entry : added.entrySet()) 
			source.put(entry.getKey(), entry.getValue());
		
		for(Iterator<ContractID> i = removed.iterator(); i.hasNext();)  
			source.remove(i.next());
	}
	
	ContractLabelCache getItemModel() {
		return itemModel;
	}
	
	/**
	 * Searches the models, not the views, and activates only the first one whose current contract
	 * is refId.
	 */
	void expandItem(ContractID refId) {
		for (ContractValueModel item : getItems().getItems()) {
			if (Objects.equals(item.getCurrentContractId(), refId)) {
				item.setActive(true);
				return;
			}	
		}	
	}
		
	/**
	 * Pending state is reached from elsewhere in the package through these package-level methods.
	 */
	void addPending(ContractID contract)  {
		pendingContracts.add(contract);
	}
	
	boolean isPending(ContractID contract)  {
		return pendingContracts.contains(contract);
	}

	boolean removePending(ContractID contract)  {
		return pendingContracts.remove(contract);
	}

	/**
	 * Static package-level entry points to the private methods, for helper classes in this
	 * package.
	 */
	static void refreshAll(BetaAccordion p) {
		p.refreshAllItems();		
	}

	static void addContract(BetaAccordion p, ContractID id) {
		p.addContract(id);
	}

	static void removeItem(BetaAccordion p, ContractID id) {
		p.removeItem(id);
	}

	static void  updateItemContract(BetaAccordion p, ContractID oldId, ContractID newId) {
		p.updateItemContract(oldId, newId);
	}

	static void openItem(BetaAccordion p, ContractID id) {
		p.openItem(id);
	}

	static ContractLabelCache getItemModel(BetaAccordion p) {
		return p.itemModel;
	}

	static Icon getCollapseIcon() {
		return collapseIcon;
	}

	static Icon getExpandIcon() {
		return expandIcon;
	}

}
