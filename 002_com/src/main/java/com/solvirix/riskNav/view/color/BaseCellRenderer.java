package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ContractID;
import java.util.Collections;
import java.util.List;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.view.BranchFlags;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmHelper;
import com.solvirix.riskNav.model.alarm.AlarmQuery;
import com.solvirix.riskNav.model.alarm.AlarmSource;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavTooltips;

/**
 * Base of the pivot cell stylers of a portfolio's table: the alarm key of the row being styled, the
 * alarm store and rules of that key, the columns of the measures and contracts dimensions, and the
 * per-cell checks the stylers share. The table's layout is re-read whenever its result changes.
 */
public class BaseCellRenderer {

    public static boolean isFlagX() {
        return false;
    }

    public static boolean isFlagY() {
        return true;
    }

    protected final Portfolio store;
    /** Alarm key of the row being styled; set at the start of each cell. */
    protected AlarmStoreKey alarmKey;
    /** Row-header column of the measures dimension, -1 without one. */
    protected int headerColumn = -1;
    private int contractsColumn = -1;
    /**
     * Holds the last table result seen. It is compared by identity in clearCaches.
     */
    private Object layout;

    public BaseCellRenderer(Portfolio store) {
        this.store = store;
    }

    public PivotTable getTable() {
        return this.store.getPivotTable();
    }

    protected AlarmQuery getAlarmStore() {
        // Uses the current alarmKey, so that key must be set for the cell first.
        return this.store.getAlarmModel().getQuery(this.alarmKey);
    }

    protected AlarmSource getRules() {
        return AlarmSource.DEFAULT;
    }

    /** Alerts show while the alarm store has something to show for the portfolio's category. */
    protected boolean isAlertsEnabled() {
        return getAlarmStore().isVisible(this.store.getCategory());
    }

    /** Re-reads the table's layout when its result changed since the last cell. */
    protected void clearCaches() {
        Object current = getTable().getModel().getResult();
        // Compares by reference: a new result object triggers a refresh even if its content is
        // equal.
        if (current != this.layout) {
            this.layout = current;
            refresh();
        }
    }

    /** Reads the columns of the measures and contracts dimensions. */
    protected void refresh() {
        // A dimension that is not present gives -1, and the checks that use the column then skip
        // it.
        this.headerColumn = getTable().getModel().getDimensionIndex("[Measures]");
        this.contractsColumn = getTable().getModel().getDimensionIndex(RiskNavConstants.contractsDimensionName);
    }

    protected boolean usesDefaultColors() {
        return true;
    }

    protected boolean isStyleEnabled() {
        return false;
    }

    protected boolean isCellVisible(int row, int col) {
        return true;
    }

    /** A header cell the styler leaves unstyled: one it does not show while its checks are on. */
    protected boolean isCellHidden(int row, int col) {
        // With isStyleEnabled false, as in this base class, no cell is ever hidden.
        return isStyleEnabled() && !isCellVisible(row, col);
    }

    protected boolean matchesLevel(int level, MyMember member) {
        // A null member never matches a level.
        return member != null && member.getLevel() == level;
    }

    /** True for a summary row: the row's member in the column is its dimension's total. */
    protected boolean isHighlighted(int col, int row) {
        MyMember member = getTable().getModel().getMemberAt(row, col);
        return member != null && member.isAll();
    }

    /** True when the row's member in the column is collapsed, so alarms below it are hidden. */
    protected boolean isValueHighlighted(int row, int col) {
        return getTable().getModel().getMemberState(row, col) == AxisModelIf.MS.CLOSED;
    }

    /** True when the row's own alarm watches the measure. */
    protected boolean hasMeasureMark(int row, RiskMeasure measure) {
        // Without a contracts column or a member there is no alarm lookup, and the answer is
        // false.
        MyMember member = this.contractsColumn < 0 ? null : getTable().getModel().getMemberAt(row, this.contractsColumn);
        if (member == null) {
            return false;
        }
        AlarmGroup alarm = AlarmHelper.findAlarm(getAlarmStore(), this.store.getCategory(), new MemberKeys(member));
        return alarm != null && alarm.containsMeasure(measure);
    }

    /** Contract id of the row, the invalid id's number without a contract. */
    public int getConid(int row) {
        MyMember member = this.contractsColumn < 0 ? null : getTable().getModel().getMemberAt(row, this.contractsColumn);
        ContractID id = member == null ? null : MemberKeys.getSymbolId(member);
        // A row without a member or symbol id gets INVALID_CONID's number.
        return id == null ? ContractID.INVALID_CONID.getConid() : id.getConid();
    }

    /** Gives a contract's cell the contract's label as its tooltip. */
    protected void decorateContract(BranchFlags f, ContractID conId) {
        List<String> labels = RiskNavTooltips.labelsForContracts(Collections.singletonList(conId));
        // Only the first label is used. An empty list leaves the tooltip as it was.
        if (!labels.isEmpty()) {
            f.setTooltip(labels.get(0));
        }
    }

    /** Column of the measure in the table, -1 when it is not shown. */
    public int getMeasureIndex(RiskMeasure measure) {
        return getTable().getModel().getMeasureIndex(measure.getBasicOlapMeasure(false));
    }

    public void dispose() {
        // Forgetting the result makes the next clearCaches re-read the columns, unless the table's
        // result is null as well.
        this.layout = null;
    }
}
