/*
 * Serves the conditions of the alarm that the panel currently shows as a Swing table model, with
 * one row per condition. Every accessor re-reads the alarm through the panel and resolves the row
 * with condition(row), so the model keeps no copy of the data. Cells are read and written by
 * switching on AlarmPanel's column constants. Measure, side and aggregation edits are handed to
 * the panel, while operator and threshold edits are set on the condition directly. Tool tips and
 * measureAt answer the panel's lookups on the same rows.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.model.alarm.AlarmCondition.ConditionOperator;
import com.solvirix.riskNav.model.alarm.AlarmCondition.Side;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import javax.swing.table.AbstractTableModel;

/**
 * The conditions table of the alarm panel: one row per condition of the panel's alarm, in the
 * panel's columns (measure, side, operator, value, aggregation, active). Edits go through the
 * panel, which also refreshes the threshold from the current value; gives the cells' tool tips.
 */
class TooltipProvider extends AbstractTableModel {
    /**
     * Parallel arrays where index i of both describes one column; getColumnCount uses the length
     * of the keys, so the classes array must be at least as long.
     */
    private static final String[] COLUMN_KEYS = {
        "Alarm.Measure", "Alarm.Side", "Alarm.Operator", "Alarm.Value", "Alarm.Aggregation", "Alarm.Active"}; //$NON-NLS-1$
    private static final Class<?>[] COLUMN_CLASSES = {
        RiskMeasure.class, Side.class, ConditionOperator.class, Double.class, GreekAggregationMethod.class, Boolean.class};

    private final AlarmPanel panel;

    TooltipProvider(AlarmPanel panel) {
        this.panel = panel;
    }

    /**
     * The alarm is fetched anew on each call, so the model follows whichever alarm the panel
     * holds, and the table must be told when that changes.
     */
    private AlarmGroup alarm() {
        return AlarmPanel.getAlarmOf(panel);
    }

    /**
     * A missing alarm or an out-of-range row gives null rather than an exception. For example, row
     * 2 after the alarm shrinks to two conditions is treated as empty by every caller below.
     */
    private AlarmCondition condition(int row) {
        AlarmGroup alarm = alarm();
        return alarm == null || row < 0 || row >= alarm.size() ? null : alarm.getRule(row);
    }

    @Override
    public int getRowCount() {
        AlarmGroup alarm = alarm();
        return alarm == null ? 0 : alarm.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column) {
        return Messages.getString(COLUMN_KEYS[column]);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return COLUMN_CLASSES[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        AlarmCondition cond = condition(row);
        if (cond == null)
            return null;
        switch (column) {
            case AlarmPanel.COL_MEASURE:
                return cond.getMeasure();
            case AlarmPanel.COL_SIDE:
                // Null blanks the side cell for measures that take no side, matching
                // isCellEditable.
                return Side.isSideRequired(cond.getMeasure()) ? cond.getSide() : null;
            case AlarmPanel.COL_OPERATOR:
                return cond.getOperator();
            case AlarmPanel.COL_VALUE:
                // The stored threshold is shown through the alarm context's format; setValueAt
                // converts back with the same format.
                return cond.valueFor(AlarmPanel.getAlarmContext(panel).getFormat());
            case AlarmPanel.COL_AGGREGATION:
                return cond.getAggregationMethod();
            case AlarmPanel.COL_ACTIVE:
                return Boolean.valueOf(cond.isTriggered());
            default:
                return null;
        }
    }

    /** Side only for the measures that need one, aggregation only for greeks where the alarm supports them. */
    @Override
    public boolean isCellEditable(int row, int column) {
        AlarmCondition cond = condition(row);
        if (cond == null)
            return false;
        switch (column) {
            case AlarmPanel.COL_SIDE:
                return Side.isSideRequired(cond.getMeasure());
            case AlarmPanel.COL_AGGREGATION:
                // alarm() is non-null here because condition(row) already returned a condition.
                return alarm().getContext().supportsGreeks()
                        && GreekAggregationMethod.isGreekAggregationMethodSupported(cond.getMeasure());
            case AlarmPanel.COL_ACTIVE:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        AlarmCondition cond = condition(row);
        if (cond == null)
            return;
        switch (column) {
            // These three edits go through the panel, which may adjust the condition further;
            // operator and threshold are written straight onto the condition.
            case AlarmPanel.COL_MEASURE:
                panel.setMeasure(cond, (RiskMeasure) value);
                break;
            case AlarmPanel.COL_SIDE:
                panel.setSide(cond, (Side) value);
                break;
            case AlarmPanel.COL_OPERATOR:
                cond.setOperator((ConditionOperator) value);
                break;
            case AlarmPanel.COL_VALUE:
                cond.setThresholdFrom((Double) value, AlarmPanel.getAlarmContext(panel).getFormat());
                break;
            case AlarmPanel.COL_AGGREGATION:
                panel.setAggregation(cond, (GreekAggregationMethod) value);
                break;
            // Columns without a setter, such as Active, return without firing an update event.
            default:
                return;
        }
        // Only the edited row is repainted, even when the panel changed other fields of the same
        // condition.
        fireTableRowsUpdated(row, row);
    }

    /** Tool tip of a cell: the operator's description, the condition's text on the value. */
    String getTooltip(int row, int column) {
        AlarmCondition cond = condition(row);
        if (cond == null)
            return null;
        // The column arrives as a view index and is mapped to the model's index, so tips stay
        // right after the user reorders columns.
        switch (AlarmPanel.getTable(panel).convertColumnIndexToModel(column)) {
            case AlarmPanel.COL_OPERATOR:
                return cond.getOperator() == null ? null : cond.getOperator().getDescription();
            case AlarmPanel.COL_VALUE:
                return cond.describe(AlarmPanel.getAlarmContext(panel).getFormat());
            default:
                return null;
        }
    }

    /** Measure of a row's condition. */
    RiskMeasure measureAt(int row) {
        // Null for a row that no longer exists, as with the other accessors.
        AlarmCondition cond = condition(row);
        return cond == null ? null : cond.getMeasure();
    }
}
