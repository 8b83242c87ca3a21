/*
 * Holds a snapshot of the pivot cell the user picked, which the menu reads through getters. update
 * builds it from the view, the OLAP model and the menu target. It first clears the state through
 * reset, then fills the row, column and level, contract ids, combo names, positions, the non-cash
 * flag, tradable positions and the underlying and contract ids. Several of these use a chain of
 * fallback lookups. A version counter advances with each update, so that reset called with a stale
 * version is ignored.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.model.ContractStore;
import com.solvirix.riskNav.util.ComboTuple;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PivotSortUtils;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import riskenv.IaTraderIf;
import riskenv.ia.PortfolioIf;

public class MenuSelection {

    /**
     * update sets this to the previous value plus one, so the first update gives 1. reset compares
     * it with the caller's version.
     */
    private long version = 0;

    /**
     * Model row of the clicked cell after view-to-model conversion; -1 means no row.
     */
    private int rowIndex = -1;

    private int columnIndex = -1;

    /**
     * Cell level passed into update; -1 when unset.
     */
    private int level = -1;

    private RiskMeasure measure = null;

    /**
     * Positions selected in the pivot table. reset stores immutable empty lists here, so callers
     * must not add to them.
     */
    private List<ComboTuple> positions = Collections.emptyList();

    /**
     * Subset of positions whose account allows client trading and where the trader reports a
     * non-zero size; see filterTradablePositions.
     */
    private List<ComboTuple> tradablePositions = Collections.emptyList();

    /**
     * Contract ids of the selected symbols (if anything selected)
     */
    private List<ContractID> conIds = null;

    /**
     * Contract ids from combo members
     */
    private List<ContractID> memberConIds = null;

    /**
     * Contract id of the selected row's underlying, falling back to the row's own contract id.
     * If there exist several, then the first one is returned.
     */
    private ContractID underlyingId = null;

    /**
     * Same lookup as {@link #underlyingId}, using the exact member conversion.
     */
    private ContractID contractId = null;

    /**
     * Combo names taken from the selected contracts-dimension members, or else from the Combo
     * property of the selected description members.
     */
    private Set<String> comboNames = Collections.emptySet();

    /**
     * Valid contract ids of the selected contracts-dimension members. It holds an empty set, not
     * null, after any reset that is not rejected by the version check.
     */
    private Set<ContractID> filteredIds = null;

    /**
     * True only when the session's NavContext exists and reports that it is loaded.
     */
    private boolean active = false;

    private boolean viewSet = false;

    private TabCategory tabCategory = null;

    /**
     * True when positions are selected, the store is not offline and, on cash-capable tabs, at
     * least one position is a non-cash contract.
     */
    private boolean nonCash;

    private AlarmStoreKey alarmInfo = null;

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getLevel() {
        return level;
    }

    public RiskMeasure getMeasure() {
        return measure;
    }

    public List<ComboTuple> getPositions() {
        return positions;
    }

    public List<ComboTuple> getTradablePositions() {
        return tradablePositions;
    }

    public List<ContractID> getConIds() {
        return conIds;
    }

    public List<ContractID> getMemberConIds() {
        return memberConIds;
    }

    public ContractID getUnderlyingId() {
        return underlyingId;
    }

    public ContractID getContractId() {
        return contractId;
    }

    public Set<String> getComboNames() {
        return comboNames;
    }

    /**
     * When getFlags() is null, the local named empty is inverted, so the method returns true when
     * comboNames has at least one entry.
     */
    public boolean hasComboNames() {
        int[] flags = AbstractReportMenu.getFlags();
        boolean empty = comboNames.isEmpty();
        if (flags == null) {
            empty = !empty;
        }
        return empty;
    }

    public Set<ContractID> getFilteredIds() {
        return filteredIds;
    }

    /** The valid contract ids of the selected position members (the popup's country editor takes one). */
    public Set<ContractID> getSelectedContracts() {
        return filteredIds;
    }

    public AlarmStoreKey getAlarmInfo() {
        return alarmInfo;
    }

    public boolean isActive() {
        return active;
    }

    public TabCategory getTabCategory() {
        return tabCategory;
    }

    public boolean isViewSet() {
        return viewSet;
    }

    public boolean isNonCash() {
        return nonCash;
    }

    /**
     * Clears the snapshot back to its initial state. A non-negative requiredVersion acts as a
     * guard: if it differs from version, the method returns before touching anything. For example,
     * a caller holding version 3 after update has moved on to 4 cannot wipe the newer snapshot. A
     * negative value, such as the -1 that update passes, clears the state whatever the version.
     */
    void reset(long requiredVersion) {
        if (AbstractReportMenu.getFlags() == null) {
            if (requiredVersion >= 0 && requiredVersion != version) {
                return;
            }

            conIds = Collections.emptyList();
            positions = Collections.emptyList();
            tradablePositions = Collections.emptyList();
            memberConIds = Collections.emptyList();
            comboNames = Collections.emptySet();
            level = -1;
            columnIndex = -1;
            rowIndex = -1;
            active = false;
            viewSet = false;
            alarmInfo = null;
            tabCategory = null;
            measure = null;
            underlyingId = null;
            contractId = null;
            nonCash = false;
        }
        // Runs whenever the method gets past the version check, giving filteredIds an empty set
        // rather than null.
        filteredIds = Collections.emptySet();
    }

    /**
     * With getFlags() null, this gives (row,column); followed by the positions, or by [no
     * selection] when none are selected, e.g. (4,2);[no selection].
     */
    @Override
    public String toString() {
        int[] flags = AbstractReportMenu.getFlags();
        return "(" + rowIndex + "," + columnIndex + ");" +
                (flags == null ? !positions.isEmpty() ? positions : "[no selection]" : positions);
    }

    /**
     * Rebuilds the snapshot for view row pos and returns the new version, which a caller can later
     * pass to reset. A null model leaves the cleared state but still advances the version. A null
     * view keeps rowIndex at -1 and viewSet false.
     */
    long update(PivotView view, OlapModel model, int pos, int colIndex, int cellLevel, MenuTarget target) {
        int[] flags = AbstractReportMenu.getFlags();
        long result = -1L;
        if (flags == null) {
            // A negative version skips the guard in reset, so the old snapshot is always cleared
            // before it is refilled.
            reset(result);
            if (model != null) {
                this.rowIndex = view == null ? -1 : view.toModelRow(pos);
                this.columnIndex = colIndex;
                this.level = cellLevel;
                tabCategory = model.getTabCategory();
                // Built from rowIndex, so this call must stay after the row conversion.
                this.alarmInfo = AlarmStoreKey.fromModel(model, rowIndex);

                PivotTable table = model.getPivotTable();
                NavContext realStore = model.getSession().getNavContext();

                active = realStore != null && realStore.isLoaded();

                // Selected values of the ConId measure are tried first; member-based ids are used
                // below only when this yields null.
                conIds = Messages.conIdsFromMeasures(table.getSelectedMeasureValues("[Measures].[ConId]", false));

                List<MyMember> existingCombos = table.getSelectedMembers(RiskNavConstants.contractsDimensionName, false);

                // When contract members are selected, filteredIds (with invalid ids dropped) and
                // the combo names come from them. Otherwise the combo names come from the Combo
                // property of the selected description members, and filteredIds keeps the empty
                // set that reset gave it.
                if (existingCombos != null && !existingCombos.isEmpty()) {
                    filteredIds = existingCombos.stream()
                        .map(MenuSelection::getMemberContractId)
                        .filter(MenuSelection::isValidContract)
                        .collect(Collectors.toSet());

                    this.comboNames = existingCombos.stream()
                        .map(MenuSelection::getMemberDescription)
                        .filter(text -> text != null)
                        .collect(Collectors.toSet());
                } else {
                    List<MyMember> descriptions = table.getSelectedMembers(Dimension.DESCRIPTION.getDimensionName(), false);

                    if (descriptions != null) {
                        this.comboNames = descriptions.stream()
                            .map(MenuSelection::getComboName)
                            .filter(text -> text != null)
                            .collect(Collectors.toSet());
                    }
                }

                // Falls back to ids from the selected contracts-dimension members. When the
                // measure lookup succeeded, memberConIds stays the empty list set by reset.
                if (conIds == null) {
                    this.memberConIds = Messages.conIdsFromMembers(existingCombos);
                    conIds = memberConIds;
                }

                // Without a NavContext no positions are reported, which also makes nonCash false
                // below.
                positions = realStore == null ? Collections.emptyList() : PivotSortUtils.getSelectedPositions(tabCategory, table);

                // if no positions are selected, then assume that no non-cash contract is selected;
                // an unknown contract counts as cash
                nonCash = !positions.isEmpty()
                        && (realStore == null || !realStore.getOwner().isOffline());

                // On the Forex, PnL and MarginNotes tabs the flag is narrowed to whether any
                // position's contract is registered with a non-cash asset type. When there is no
                // TpsRegistry, it becomes false.
                if (nonCash && (tabCategory == TabCategory.Forex || tabCategory == TabCategory.PnL
                        || tabCategory == TabCategory.MarginNotes)) {

                    // check that there exists at least one non cash contract
                    TpsRegistry tpsRegistry = Messages.getTpsRegistry();

                    nonCash = tpsRegistry != null
                            ? positions.stream().map(MenuSelection::getPositionContractId)
                            .anyMatch(conid -> isNonCashContract(tpsRegistry, conid)) : false;
                }

                // Filters the positions found above, so this call must come after them.
                tradablePositions = filterTradablePositions(positions,
                        model.getPortfolio().getPortfolio());

                // underlyingId uses the loose member conversion and contractId the exact one. Both
                // fall back to the row's ConId measure.
                underlyingId = findContractId(table, rowIndex, false);
                contractId = findContractId(table, rowIndex, true);

                measure = target.getMeasure();

                viewSet = view != null;
            }

            // For example, version 4 becomes 5. The returned value is the one reset expects to
            // see.
            result = version + 1L;
        }
        version = result;
        return result;
    }

    /**
     * Tries the Underlying dimension, then the contracts dimension, then the row's ConId measure; the
     * first hit wins.
     */
    private static ContractID findContractId(PivotTable table, int rowIndex, boolean exactly) {
        int[] flags = AbstractReportMenu.getFlags();
        ContractID selectedID = findUnderlyingContractId(table, rowIndex, exactly);
        if (flags == null && selectedID == null) {
            selectedID = findContractIdAt(table, rowIndex);
        }
        return selectedID;
    }

    /**
     * Tries the row's [Underlying] dimension first, then the contracts dimension, with the same
     * exactly mode.
     */
    private static ContractID findUnderlyingContractId(PivotTable table, int rowIndex, boolean exactly) {
        ContractID selectedID = findContractIdByDimension(table, rowIndex, "[Underlying]", exactly);
        int[] flags = AbstractReportMenu.getFlags();
        if (flags == null && selectedID == null) {
            selectedID = findContractIdByDimension(table, rowIndex, RiskNavConstants.contractsDimensionName, exactly);
        }
        return selectedID;
    }

    /**
     * Returns the first id converted from the row's members in the given dimension, or null when
     * the conversion gives none. exactly chooses exactConIdsFromMembers over conIdsFromMembers.
     */
    private static ContractID findContractIdByDimension(PivotTable table, int rowIndex, String dimension, boolean exactly) {
        List<MyMember> pairMembers = table.getRowMembers(dimension, false, rowIndex);
        int[] flags = AbstractReportMenu.getFlags();
        List<ContractID> ids = exactly ? Messages.exactConIdsFromMembers(pairMembers) : Messages.conIdsFromMembers(pairMembers);
        Object found = ids;
        if (flags == null) {
            if (ids == null || ids.isEmpty()) {
                return null;
            }
            found = ids.get(0);
        }
        return (ContractID) found;
    }

    /**
     * Reads the ConId measure on the given row and returns its first contract id. A rowIndex of -1
     * returns null before the table is read.
     */
    private static ContractID findContractIdAt(PivotTable table, int rowIndex) {
        int[] flags = AbstractReportMenu.getFlags();
        if (rowIndex == -1)
            return null;

        List<ContractID> coMembers = Messages.conIdsFromMeasures(table.getRowMeasureValues("[Measures].[ConId]", false, rowIndex));
        Object found = coMembers;
        if (flags == null) {
            if (coMembers == null || coMembers.isEmpty()) {
                return null;
            }
            found = coMembers.get(0);
        }
        return (ContractID) found;
    }

    private static String getMemberDescription(MyMember m) {
        return MemberKeys.getComboName(m);
    }

    private static ContractID getMemberContractId(MyMember m) {
        return MemberKeys.getContractId(m);
    }

    private static boolean isValidContract(ContractID conId) {
        return ContractID.isValidConId(conId);
    }

    /**
     * With getFlags() null, this is true only when the session has an underlying that the contract
     * store knows and whose entry contains conId. A null session underlying gives false.
     */
    static boolean isRelatedTo(OlapModel model, ContractID conId) {
        int[] flags = AbstractReportMenu.getFlags();
        ContractID underlyingId = model.getSession().getUnderlyingId();
        ContractStore contractStore = Messages.getContractStore();
        if (underlyingId != null) {
            boolean known = contractStore.containsContract(underlyingId);
            if (flags != null) {
                return known;
            }
            if (known) {
                return contractStore.getEntry(underlyingId).contains(conId);
            }
        }
        return false;
    }

    /**
     * Keeps the positions whose account allows client trading and for which the trader reports a
     * non-zero size in the portfolio. With no positions or no trader, it returns a new empty list
     * rather than the input.
     */
    private static List<ComboTuple> filterTradablePositions(List<ComboTuple> allItems, PortfolioIf portfolio) {
        int[] flags = AbstractReportMenu.getFlags();
        IaTraderIf trader = Messages.getTrader();
        List<ComboTuple> result = allItems;
        if (flags == null) {
            if (!allItems.isEmpty() && trader != null) {
                return allItems.stream()
                        .filter(MenuSelection::isClientTradable)
                        .filter(item -> hasNonZeroPosition(trader, portfolio, item))
                        .collect(Collectors.toList());
            }
            result = Collections.emptyList();
        }
        return result;
    }

    private static ContractID getPositionContractId(ComboTuple ct) {
        return ct.getContractId();
    }

    private static String getComboName(MyMember member) {
        return member.getProperty("Combo");
    }

    /**
     * The size check uses the position's contract id and the account() value of its account within
     * the portfolio.
     */
    private static boolean hasNonZeroPosition(IaTraderIf trader, PortfolioIf portfolio, ComboTuple position) {
        return trader.positionWithNonZeroSize(portfolio, position.getContractId(), position.getAccount().getAccount().account());
    }

    private static boolean isClientTradable(ComboTuple ct) {
        return ct.getAccount().getAccount().allowClientTrading();
    }

    /**
     * A contract missing from the registry counts as cash, so an unknown id never makes the
     * selection non-cash.
     */
    private static boolean isNonCashContract(TpsRegistry tpsRegistry, ContractID conid) {
        int[] flags = AbstractReportMenu.getFlags();
        TpsContract contract = tpsRegistry.getContract(conid, null);
        if (flags == null && contract == null) {
            return false;
        }
        return contract.getAssetType() != AssetType.CASH;
    }
}
