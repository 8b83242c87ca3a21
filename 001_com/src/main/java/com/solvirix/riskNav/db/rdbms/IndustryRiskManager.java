package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.IndustryEntry;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.IndustrySelector;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.IndustryGroup;

/**
 * Handle industry assignment database store
 */
public class IndustryRiskManager {

	private final RiskDatabase owner;
	
	private final IndustryStore industryStore;
	private final ProductCategoryTable riskStore;

	/** contracts that had industry assignments that were reset */
	private Set<ContractID> pendingContracts = null;
	
	/** */
	public IndustryRiskManager(RiskDatabase owner) {
		this.owner = owner;
		
		// This set is replaced by the caller's set in restoreContracts, so the two are then
		// shared.
		this.pendingContracts = new HashSet<>();
		
		this.industryStore = new IndustryStore(owner);
		this.riskStore = new ProductCategoryTable(owner);
		
		//create local copy
		industryStore.createTable();
		riskStore.createTable();
	}

	/*****************************************************************************/
	/** cleanup **/ 
	protected void stop() {
		// Despite the method name, this only prepares statements on both stores.
		industryStore.prepareStatements();
		riskStore.prepareStatements();
	}


	/*****************************************************************************/
	/** public sql access from ui for paged request **/ 
	public List<IndustryEntry> getIndustryRecords(int looseContractTabId, AxisModelIf.OS key) {

		return industryStore.loadGroups(looseContractTabId, key);

	}
	
	/** return a list of industries an underlying belongs to **/
	public List<IndustryGroup> getIndustryGroups(ContractID contractId) {
		
		return industryStore.getGroups(contractId);
	}


	/** return a set of contract ids that match the category **/
	public Set<ContractID> getContracts(IndustryGroup category, String portfolioFilter) {
		// The portfolio filter is ignored; every contract in the category is returned.
		return industryStore.getContractIds(category);
	}
	
	/** a list of unique industry names **/
	public List<String> getAllIndustries() {
		
		return industryStore.getSectors();
	}
	
	/** full industry combinations */
	public List<IndustryGroup> getIndustryGroupsForTab(String filterColumn, TabCategory type) {
		// get the industries for this tab type
		List<IndustryGroup> groups = industryStore.getPortfolioGroups(filterColumn, type);
		// add the special All entry at the top of the list
		groups.add(0, IndustryGroup.ALL_INDUSTRIES);
		return groups;
	}
	
	/** the names of the industry tiers that are unassigned **/
	public List<String> getIndustryNames(ContractID contractId) {
		
		//all industries
		if (contractId == null) return getAllIndustries();
		
		return industryStore.getUnassignedSectors(contractId);
	}
	
	/** count of industries each contract is in **/
	public Map<ContractID, Integer> getContractIndustries() {
		return industryStore.getContractCounts();
	}

	
	public List<String> getIndustryNamesFor(String industryGroup) {

		return industryStore.getGroupNames(industryGroup);
		
	}
	
	public List<String> findIndustries(String industry, String column) {
		
		return industryStore.getSubGroupNames(industry, column);
	}
	
	/**
	 * add a new industry record when conditions are met
	 */
	public void addRecord(IndustryEntry rec) {

		boolean unitTests = RiskDatabase.isSkipChecks();
		ConfigManager cfg = Messages.getObserver().getSettings();
		

		//prune any old values
		cfg.removeIndustryGroup(industryStore.getById(rec.getId()));
		
		//add the new values
		industryStore.updateGroup(rec);
		
		boolean active = rec.isActive();
		if (!unitTests) {
			// Outside unit tests, inactive records stop here and are never added to the config or
			// the pending set.
			if (!active) return;
			cfg.addIndustryGroup(rec);
			
			// Only ready records mark their contract as pending.
			if (!rec.isReady()) return;
			pendingContracts.add(rec.getKey().getContractId());
		}
		
		
		//notify model listener
		 cfg.setRemovedStandardIndustries(pendingContracts);
		
	}
	
	/**
	 * check if contract exists
	 */
	public boolean hasContract(ContractID conId) {

		return industryStore.hasGroups(conId);
		
	}
	
	
	/** 
	 * add a new industry item to the database 
	 */
	public IndustryEntry addIndustryRecord(Underlying underlying, IndustryGroup industryGroup, boolean requestData) {
	
		boolean unitTests = RiskDatabase.isSkipChecks();
		
		LogWriter.Info(this, "New industry record", underlying.getLabel(), underlying.getContractId());

		ConfigManager cfg = Messages.getObserver().getSettings();

		IndustryEntry ret = industryStore.insertGroup(underlying, industryGroup, requestData);		
		
		// A null result from the store skips every config update.
		if (!unitTests && ret != null) {
			if (requestData) {
				cfg.addIndustryGroup(ret);
			}
			else {
				// Without a data request, the contract leaves the pending set.
				pendingContracts.remove(underlying.getContractId());
				cfg.setRemovedStandardIndustries(pendingContracts);
			}
		}
		
		return ret;
	}
	

	/**
	 * remove records that match the specified contract
	 */
	public void removeRecord(IndustryEntry tableRecord) {
		LogWriter.Info(this, "Remove industry record", tableRecord);
		
		boolean checking = RiskDatabase.isChecking();

		industryStore.deleteGroup(tableRecord);		

		boolean active = tableRecord.isActive();
		// Inactive records mark their contract pending only when checking is on.
		if (checking && ! active) {
			pendingContracts.add(tableRecord.getKey().getContractId());
		}

		RiskNavHost po = Messages.getObserver();
		// With checking off, a null observer is not guarded here and the call below would fail.
		if (checking && po == null) return;

		//notify model listener
		ConfigManager cfg = po.getSettings();
		cfg.removeIndustryGroup(tableRecord);
		cfg.setRemovedStandardIndustries(pendingContracts);
		
	}


	
	
	/*****************************************************************************/
	/** add all the persisted values to the list **/ 
	public void restoreContracts(Map<ContractID, List<IndustryGroup>> recordMap, Set<ContractID> contractIds) {
		
		boolean unitTests = RiskDatabase.isSkipChecks();
		// The given set is kept by reference, not copied, and becomes the pending set.
		this.pendingContracts = contractIds;

		for (Map.Entry<ContractID, List<IndustryGroup>> entry: recordMap.entrySet()) {
			boolean added = false;
			for (IndustryGroup ig : entry.getValue()) {
				
				//add the record but don't notify listeners
				Underlying u = new Underlying(entry.getKey(), "");
				industryStore.addGroup(u, ig, true, false);

				// In unit-test mode only the first group of each contract is added.
				if (unitTests) {
					added = true;
					break;
				}
			}				
			// A contract with no groups ends the restore in unit-test mode, skipping later
			// contracts.
			if (unitTests && !added) return;
		}

	}
	
	/** add global observer to industry list **/
	public void addObserver(Observer listener) {
		
		industryStore.addObserver(listener);

	}
	public void removeObserver(Observer listener) {
		
		industryStore.deleteObserver(listener);

	}
		

	/** remove all industry assignments from the db and the table **/ 
	public void clear() {

		ConfigManager cfg = Messages.getObserver().getSettings();
		
		//first clear the industry groups stored in the config
		cfg.clearIndustryGroups();

		//second clear the whole industry store
		industryStore.restoreAll();

		pendingContracts.clear();
		cfg.setRemovedStandardIndustries(pendingContracts);

	}

	/** remove an underlying from the industry assignment list **/ 
	public void removeContract(ContractID contractId) {
		
		ConfigManager cfg = Messages.getObserver().getSettings();
		
		//remove from config
		cfg.removeIndustries(contractId);

		//remove from the industry store
		industryStore.restore(contractId);

		// The contract also leaves the pending set so listeners get the reduced set.
		pendingContracts.remove(contractId);

		//notify model listener
		 cfg.setRemovedStandardIndustries(pendingContracts);

	}
	
	/*****************************************************************************/
	/** let the parameter update propagate down the pipeline **/ 
	protected void updateFromParameters(ContractParameterITF parameters) {
		
		boolean checking = RiskDatabase.isChecking();
		
		IndustryGroup group = (IndustryGroup) parameters.getExtendedAttribute(ContractParameterDescriptors.INDUSTRY_GROUP);

		// Parameter updates reach the store only when checking is on.
		if (checking) {
			// A missing group is replaced by the empty group so addGroup never receives null.
			if (group == null)	group = IndustrySelector.emptyGroup();
			
			industryStore.addGroup(new Underlying(parameters.getConid(), parameters.getLabel()), group, false, pendingContracts.contains(parameters.getConid()));
		}

	}

	/*****************************************************************************/
	/** update the label of a contract **/ 
	protected void updateContractLabel(ContractID contractId, String newLabel) {

		// Only the product category table gets the new label, not the industry store.
		riskStore.update(contractId, newLabel);
	}
	
	protected void reload() {

		industryStore.removeStale();
		
	}

	/** notify industry table that its contents need updating **/
	public void flush() {
		
		industryStore.notifyRefresh();
		
	}



}
