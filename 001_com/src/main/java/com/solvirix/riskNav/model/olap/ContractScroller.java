package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.Result;
import com.solvirix.pivot.olap.MyAxis;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyPosition;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.SchemaProcessor.BondCountry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ji18n.RiskNavLanguage;

import riskfeed.api.IndustryGroup;

/**
 * Locates a contract's row in the pivot table, drilling into parent rows when the contract is
 * hidden, then scrolls to and selects it. Work that depends on a fresh query result is queued
 * through the host rather than run inline.
 */
class ContractScroller {
    
    /**
     * Drilling stops after this many levels. Past it, scrollToContract forces a query refresh and
     * tries one last scroll instead of drilling again.
     */
    private static final int MAX_DEPTH = 2;
    
    private OlapModel host;

    
    public ContractScroller(OlapModel host) {
        this.host = host;
    }
    
    /**Returns a task which can be scheduled to scroll to the position
     * of a contract.
     * @param conid
     * @param depth
     * @return
     */
    public Runnable scrollTaskForConid(Integer conid, int depth) {
        return new ScrollWhenIdle(this, conid, depth);
    }
    
    /**
     * Returns a task which can be scheduled to scroll to the position
     * of a contract
     */
    public Runnable scrollTaskForContract(ContractID contract, int depth) {        
        // The row is expanded only when the contract is not already selected, so selecting the
        // same contract a second time does not expand it again.
        return createScrollSelect(contract, depth, !isContractSelected(contract));
    }

    /**
     * Visible rows are handled at once. Hidden rows are drilled while depth is below MAX_DEPTH,
     * and after that the query state is refreshed. Each drill attempt comes back here with depth +
     * 1, which is what ends the recursion.
     */
    public void scrollToContract(List<ContractID> expectedContracts, ContractID contract, int depth) {
        final boolean visible = isConidVisible(contract.getConid());
        if (visible) {
            Runnable action = scrollTaskForContract(contract, depth);
            action.run();
        }
        else if (depth < MAX_DEPTH) {
            Runnable action = new DrillToContract(this, expectedContracts, contract, depth);
            runNow(action);
        }
        else {
            Report report = report();
            // A report can be absent, for example in a special report; then nothing is scrolled
            // and only a warning is logged.
            if (report == null) {
                LogWriter.Warn(this, new Object[]{"Cannot scroll to contract in special report", contract});
                return;
            }
            report.updateQueryState(true);
            Runnable action = scrollTaskForContract(contract, depth);
            runNow(action);
        }
    }

    /**
     * @param contracts
     */
    public void scheduleContractRefresh(List<ContractID> contracts) {
        Runnable refresh = new ContractIdsRefresh(this, contracts);
        runNow(refresh);
    }
        
    /**
     * @param contract
     * @param depth
     * @param expand 
     * @return
     */
    private Runnable createScrollSelect(ContractID contract, int depth, boolean expand) {
        return new SelectContractTask(this, contract, depth, expand);
    }

    /**
     * @param conid
     * @return
     */
    private boolean isConidVisible(Integer conid) {
        int row = rowOfConid(conid);
        // Messages.findRowOfConid returns -1 when no row matches, so any non-negative index counts
        // as visible.
        return row > -1;
    }

    private int rowOfContract(ContractID contract) {
        return rowOfConid(contract.getConid());
    }

    private int rowOfConid(int conid) {
        return Messages.findRowOfConid(pivotTable().getModel(), conid);
    }
    
    /**
     * Finds the row index of the given contract, and expands or collapses that row as needed
     * @param contract
     * @param depth
     * @param expand 
     */
    private void drillContract(ContractID contract, int depth, boolean expand) {
        int row = rowOfContract(contract);
        
        if (row == -1) {
            if (depth > MAX_DEPTH) {
                return;
            }
            scrollToContract(Collections.emptyList(), contract, depth + 1);
            // scrollTo...() will both select and drill the item so we don't need to do it again...
        }
        else {
            PivotTable pt = pivotTable();
            pt.scrollToRow(row);
            // If the row has been found, expand it if required
            if (expand) {
                // The expansion is always on the Size measure, whatever measure the table
                // currently shows.
                pt.expandRow("[Measures].[Size]", row, "[All Expiry]]");
            }
        }
    }

    /**
     * @param conid
     * @param depth
     */
    private void drillConid(Integer conid, int depth) {
        int row = rowOfConid(conid);
        if (row == -1) {
            if (depth > MAX_DEPTH) {
                return;
            }
            scrollToConid(conid, depth + 1);
            // scrollTo...() will both select and drill the item so we don't need to do it again...
        }
        else
            pivotTable().scrollToRow(row);
        
    }

    /**
     * @param conid
     * @param depth
     */
    public void scrollToConid(Integer conid, int depth) {
        final boolean visible = isConidVisible(conid);
        if (visible) {
            Runnable action = scrollTaskForConid(conid, depth);
            action.run();
        }
        else if (depth < 2) {
            Runnable action = new CashDrillTask(this, conid, depth);
            runNow(action);
        }
        else {
            Report report = report();
            // As in scrollToContract, a missing report only logs a warning.
            if (report == null) {
                LogWriter.Warn(this, new Object[]{"Cannot scroll to contract in special report", conid});
                return;
            }
            report.updateQueryState(true);
            Runnable action = scrollTaskForConid(conid, depth);
            runNow(action);
        }
    }

    /**
     * Find the position of the given contract
     * @param contract
     * @return
     */
    private ContractPosition findPosition(ContractID contract) {
       ContractLookup tpsLookup = Messages.getContractLookup();
       // Without a contract lookup, or when the lookup finds no position, a bare position is built
       // from the contract, so this never returns null.
       ContractPosition position = tpsLookup == null || report() == null ? null : tpsLookup.findPosition(contract, report().getPortfolio());
       return position != null ? position : ContractLookup.createPosition(contract);
    }
    
    /** Finds the row index of the contract with conid. First we choose the best key to apply.
     * @param position
     * @return
     */
    private int rowOfPosition(ContractPosition position) {
        if (position == null)
            return -1;
        // Positions with an underlying are found under the underlying contract, not under the
        // derivative itself.
        ContractID contract = position.hasUnderlying() ? position.getUnderlyingConid() : position.getConid();
        
        String preferredKey = positionKey(position, contract);
        if (preferredKey == null) // no suitable key
            return -1;
        
        int row = findRowIndex(preferredKey);
        if (row == -1)
            row = findRowIndex(rowKeys(position, contract));
            
        return row;
    }

    /**
     * What is the ideal key to use for the contract with the given conid?
     * @param position
     * @param conid
     * @return
     */
    private String positionKey(ContractPosition position, ContractID conid) {
        // On the Bond tab, a position without an issuer has no preferred key. rowOfPosition then
        // returns -1 without trying rowKeys.
        if (tabCategory() == RiskNavConstants.TabCategory.Bond) {
            // bonds are best identified with issuer.
      	    return position.getIssuer() == null ? null : bracketed(position.getIssuer().getIssuerId());
        }
        return bracketed(conid.toString());
    }
    
    private String bracketed(String str) {
        return "[" + str + "]";
    }

    /**
     * What key do we find our contract under?
     * @param position
     * @param contract 
     * @return
     */
    private String[] rowKeys(ContractPosition position, ContractID contract) {
        switch (tabCategory()) {
        case Product: return new String[] {bracketed(position.getProductType())};
        case Bond: return bondKeys(position, contract);
        case Currency: return new String[] {bracketed(position.getCurrency().toString())};
        case AllContracts: return new String[] {bracketed(contract.toString())};
        default: return new String[] {bracketed(sectorOf(position, contract))};
        }
    }
    
    /**
     * Builds keys from sector, state and country, in that order, and drops any that are null or
     * empty. Because findRowIndex tests rows before keys, the first row matching any of these keys
     * wins.
     */
    private String[] bondKeys(ContractPosition position, ContractID contract) {
        BondCountry country = SchemaProcessor.getBondCountry(report().getPortfolio());
        
        String[] ids = new String[] {sectorOf(position, contract), position.getState(), position.getCountry(country)};
        List <String> keys = new ArrayList<>(ids.length);
        
        for (String id : ids) {
            if (id != null && !id.isEmpty())
                keys.add(bracketed(id));
        }
        
        return keys.toArray(new String[keys.size()]);
    }
    
    private String sectorOf(ContractPosition position, ContractID contract) {
        IndustryGroup industry = industryGroupOf(position);
        if (industry == null)
            industry = findPosition(contract).getIndustryGroup();
        if (industry == null)
            return RiskNavLanguage.getInstance().getString("RiskNav.NoIndustrySector");
        return industry.getSector();
    }

    /**
     * @param position
     * @return
     */
    private IndustryGroup industryGroupOf(ContractPosition position) {
        ConfigManager riskNavConfig = Messages.getApplication().getConfigManager();
        Map<ContractID, List<IndustryGroup>> groupMap = riskNavConfig.getIndustryGroupMap();
        if (!groupMap.containsKey(position.getConid())) {
            return null;
        }
        // Only the first group is used when a conid maps to several. An empty list here would
        // throw.
        return groupMap.get(position.getConid()).get(0);
    }

    /**
     * @param preferredKeys
     * @return
     */
    private int findRowIndex(String... preferredKeys) {
        MyResult result = pivotTable().getResult();
        if (result == null) {
            return -1;
        }
        List <MyAxis> axes = result.getAxes();
        if (axes == null) {
            return -1;
        }
        // the row axis is the second one
        if (axes.size() < 2) {
            return -1;
        }
        MyAxis rowAxis = axes.get(1);
        List <MyPosition> rows = rowAxis.getPositions();

        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            MyPosition position = rows.get(rowIndex);
            for (MyMember item : position.getMembers()) { // one of these is the Contract item
                for (String preferredKey : preferredKeys) {
                    if (item.getUniqueName().endsWith(preferredKey)) {
                            return rowIndex; // that's the row
                    }
                }
            }
        }
        return -1;
    }

    /** Takes a list of ContractID's and finds their corresponding list of Members in the current result set 
     * @param contracts
     * @return
     */
    private List <ContractRow> membersForContracts(List <ContractID> contracts) {
        List <ContractRow> members = new ArrayList<>();
        Result cellSet = pivotTable().getModel().getTableModel();
        int contractDimension = cellSet.indexOfDimension(RiskNavConstants.contractsDimensionName); // Contract is the dimension we want
        for (ContractID contract : contracts) {
            ContractRow member = memberFor(cellSet, contractDimension, contract);
            if (member != null) {
               members.add(member);
           }
            else {
                LogWriter.Warn(this, new Object[]{"Couldn't find member for conid " + contract});
            }
        }
        return members;
    }

    /** Find the member of the given row/column Result which represents the given contract
     * @param result
     * @param contractDimension
     * @param contract
     */
    private ContractRow memberFor(Result result, int contractDimension, ContractID contract) {
        ContractPosition position = findPosition(contract);
        int row = rowOfPosition(position);
        // indexOfDimension reports a missing Contract dimension as a negative value. Either miss
        // means there is no member.
        if (contractDimension <= -1 || row <= -1) {
            return null; // no member found
        }
        // contractDimension represents the position of the Contract dimension in the result
        Object cellValue = result.getValueAt(row, contractDimension);
        // Only cells that hold a member can be drilled; any other value in the Contract column is
        // ignored.
        if (!(cellValue instanceof MyMember)) {
            return null; 
        }
        MyMember cell = (MyMember) cellValue;
        return new ContractRow (cell, row, contract);
    }
    
    private static List <ContractID> contractIdsOf(List <ContractRow> rows) {
        List <ContractID> conids = new ArrayList<>(rows.size());
        for (ContractRow row : rows) {
            conids.add(row.getContract());
        }
        return conids;
    }
    
    private PivotTable pivotTable() {
        return host.getPivotTable();
    }
    
    private Report report() {
        return host.getReport();
    }
    
    private TabCategory tabCategory() {
        return host.getTabCategory();
    }


    private void runLater(Runnable r, long delay) {
        host.scheduleLater(r, delay);
    }
    
    private void runNow(Runnable r) {
        host.schedule(r);
    }

    private void selectContracts(List <ContractID> items) {
        host.selectContracts(new HashSet<>(items));
    }

    private boolean isContractSelected(ContractID contract) {
        return host.isSelected(contract);
    }

    // Accessors for the helper tasks in this package

    static PivotTable pivotOf(ContractScroller owner) {
        return owner.pivotTable();
    }

    static void drillConidFor(ContractScroller owner, Integer conid, int depth) {
        owner.drillConid(conid, depth);
    }

    static List<ContractRow> membersFor(ContractScroller owner, List<ContractID> contracts) {
        return owner.membersForContracts(contracts);
    }

    static List<ContractID> contractIdsFrom(List<ContractRow> rows) {
        return contractIdsOf(rows);
    }

    static void selectContractsOf(ContractScroller owner, List<ContractID> items) {
        owner.selectContracts(items);
    }

    static void drillContractOf(ContractScroller owner, ContractID contract, int depth, boolean expand) {
        owner.drillContract(contract, depth, expand);
    }

    static void runLaterOf(ContractScroller owner, Runnable r, long delay) {
        owner.runLater(r, delay);
    }

    static Runnable createScrollSelectOf(ContractScroller owner, ContractID contract, int depth, boolean expand) {
        return owner.createScrollSelect(contract, depth, expand);
    }

}
