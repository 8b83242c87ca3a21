/*
 * Fronts the industry-group storage: the constructor builds an IndustryDb and a
 * ProductCategoryTable over the shared RiskDatabase and creates both tables, reload prepares their
 * statements, and most queries forward straight to IndustryDb. Edits go to IndustryDb and are
 * mirrored into the ConfigManager of the host from Messages.getHost(). A set of contract ids is
 * kept alongside and pushed to setRemovedStandardEs by the editing methods, so the settings see
 * the set the facade holds.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.Messages;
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

public class IndustryRiskFacade {
    private final RiskDatabase store;
    private final IndustryDb industryStore;
    private final ProductCategoryTable contractStore;
    /**
     * Changed by addRecord, createRecord, removeRecord, clearAll and removeContract; restore
     * replaces it with the caller's own set object, so later edits here also change that caller's
     * set.
     */
    private Set<ContractID> contractIds = null;

    public IndustryRiskFacade(RiskDatabase parent) {
        store = parent;
        contractIds = new HashSet<>();
        industryStore = new IndustryDb(store);
        contractStore = new ProductCategoryTable(store);
        industryStore.createTable();
        contractStore.createTable();
    }

    protected void reload() {
        industryStore.prepareStatements();
        contractStore.prepareStatements();
    }

    public List<IndustryGroupItem> getRecords(int column, OS order) {
        return industryStore.loadSorted(column, order);
    }

    public List<IndustryGroup> getIndustryGroups(ContractID id) {
        return industryStore.getGroups(id);
    }

    public Set<ContractID> getContractIds(IndustryGroup group, String portfolio) {
        return industryStore.getContractIds(group);
    }

    public List<String> getAllIndustryNames() {
        return industryStore.getSectors();
    }

    /**
     * Inserts IndustryGroup.ALL_INDUSTRIES at index 0 of the list the store returns, so that list
     * must be modifiable; for stored groups [A, B] the result is [ALL_INDUSTRIES, A, B].
     */
    public List<IndustryGroup> getGroupsForTab(String portfolio, RiskNavConstants.TabCategory category) {
        List<IndustryGroup> result = industryStore.getGroupsForPortfolio(portfolio, category);
        result.add(0, IndustryGroup.ALL_INDUSTRIES);
        return result;
    }

    /**
     * A null conid yields every sector name; otherwise only the sectors not yet assigned to that
     * contract are returned.
     */
    public List<String> getIndustryNames(ContractID conid) {
        if (conid == null) {
            return getAllIndustryNames();
        } else {
            return industryStore.getUnassignedSectors(conid);
        }
    }

    public Map<ContractID, Integer> getContractCounts() {
        return industryStore.getContractCounts();
    }

    public List<String> findNames(String sector) {
        return industryStore.getGroupsForSector(sector);
    }

    public List<String> findNamesIn(String sector, String industry) {
        return industryStore.getSubGroupsFor(sector, industry);
    }

    public void addRecord(IndustryGroupItem record) {
        RiskNavHost server = Messages.getHost();
        ConfigManager config = server.getSettings();
        int[] notes = RiskUpdater.getSentinel();
        // The config entry is found through the stored record with the same id and dropped before
        // the update, so an unselected record leaves no entry behind.
        config.removeIndustryGroup(industryStore.findById(record.getId()));
        industryStore.updateGroup(record);
        boolean selected = record.isSelected();
        // With a null sentinel, only a selected record is put back into the config, and only a
        // selected, expanded one adds its clearing contract id; a selected but unexpanded record
        // returns before the set is pushed.
        if (notes == null) {
            if (!selected) {
                return;
            }
            config.addIndustryGroup(record);
            boolean expanded = record.isExpanded();
            if (!expanded) {
                return;
            }
            ContractID id = record.getClearing().getContractId();
            contractIds.add(id);
        }

        config.setRemovedStandardEs(contractIds);
    }

    public boolean hasRecord(ContractID id) {
        return industryStore.hasMultipleSectors(id);
    }

    public IndustryGroupItem createRecord(
                                Underlying row,
                                IndustryGroup industry,
                                boolean selected) {
        LogWriter.Info(this, "New industry record", row.getLabel(), row.getContractId());
        ConfigManager config = Messages.getHost().getSettings();
        // If insertGroup returns null, the config and the id set are left alone and null is
        // returned.
        IndustryGroupItem record =
            industryStore.insertGroup(row, industry, selected);
        int[] notes = RiskUpdater.getSentinel();
        if ((notes == null) && (record != null)) {
            if (selected) {
                config.addIndustryGroup(record);
                if (notes != null) {
                    ContractID id = row.getContractId();
                    contractIds.remove(id);
                    config.setRemovedStandardEs(contractIds);
                }
            } else {
                // An unselected new record takes its contract id out of the set and pushes the
                // smaller set to the settings.
                ContractID id = row.getContractId();
                contractIds.remove(id);
                config.setRemovedStandardEs(contractIds);
            }
        }
        return record;
    }

    public void removeRecord(IndustryGroupItem record) {
        LogWriter.Info(
            this, "Remove industry record", record);
        int[] notes = RiskUpdater.getSentinel();
        // The row is deleted from the store before any config work, so it is gone even when the
        // early return below skips the config.
        industryStore.deleteGroup(record);
        boolean selected = record.isSelected();
        if ((notes == null) && (!selected)) {
            ContractID id = record.getClearing().getContractId();
            contractIds.add(id);
        }
        RiskNavHost server = Messages.getHost();
        // With a null sentinel and no host the method ends here, leaving the config as it was.
        if ((notes == null) && (server == null)) {
            return;
        }
        ConfigManager config = server.getSettings();
        config.removeIndustryGroup(record);
        config.setRemovedStandardEs(contractIds);
    }

    public void restore(Map<ContractID, List<IndustryGroup>> assignments,
                        Set<ContractID> disabled) {
        int[] notes = RiskUpdater.getSentinel();
        // The given set is kept by reference and is not pushed to the settings here.
        contractIds = disabled;
        for (Map.Entry<ContractID, List<IndustryGroup>> entry : assignments.entrySet()) {
            for (IndustryGroup industry : entry.getValue()) {
                // Only the contract id is known, so each row gets an empty label; every group is
                // stored with true and false as the two flags.
                Underlying row = new Underlying(entry.getKey(), "");
                industryStore.addAssignment(row, industry, true, false);
                // With a non-null sentinel only the first group of the first entry is added before
                // both loops stop.
                if (notes != null) {
                    break;
                }
            }
            if (notes != null) {
                break;
            }
        }
    }

    public void addObserver(Observer listener) {
        industryStore.addObserver(listener);
    }

    public void removeObserver(Observer listener) {
        industryStore.deleteObserver(listener);
    }

    /**
     * Config groups are cleared and the store restored, then the set is emptied before it is
     * pushed, so the settings end with an empty set.
     */
    public void clearAll() {
        ConfigManager config = Messages.getHost().getSettings();
        config.clearIndustryGroups();
        industryStore.restoreAll();
        contractIds.clear();
        config.setRemovedStandardEs(contractIds);
    }

    public void removeContract(ContractID id) {
        ConfigManager config = Messages.getHost().getSettings();
        config.removeIndustryGroups(id);
        industryStore.resetContract(id);
        contractIds.remove(id);
        config.setRemovedStandardEs(contractIds);
    }

    protected void onParameterChanged(ContractParameterITF row) {
        int[] notes = RiskUpdater.getSentinel();
        IndustryGroup industry =
            row.getExtendedAttribute(ContractParameterDescriptors.INDUSTRY_GROUP);
        // A contract without an industry group attribute is filed under
        // IndustrySelector.emptyGroup().
        if ((notes == null) && (industry == null)) {
            industry = IndustrySelector.emptyGroup();
        }
        if (notes == null) {
            Underlying model =
                new Underlying(row.getConid(), row.getLabel());
            // The last flag is true exactly when the contract id is in the set.
            industryStore.addAssignment(model, industry,
                false, contractIds.contains(row.getConid()));
        }
    }

    protected void addContractLabel(ContractID id, String label) {
        contractStore.saveCategory(id, label);
    }

    protected void refresh() {
        industryStore.pruneStale();
    }

    public void flush() {
        industryStore.notifyRefresh();
    }
}
