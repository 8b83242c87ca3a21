/*
 * Builds a Swing panel that shows one alarm group as a table of conditions, with checkboxes for
 * alarm flags and buttons for an attached single order and option-portfolio order. setAlarm must
 * run with a non-null alarm before the other alarm-reading methods, because they use the alarm
 * field without a null check. setAlarm attaches a change listener, rebuilds the columns and syncs
 * the checkboxes and buttons from the alarm. The package-visible setMeasure, setSide and
 * setAggregation update one condition and then re-query the alarm to reset its threshold to the
 * current value, rounded to the measure's display format. Static accessors at the end give
 * package-level helpers the private widgets and state.
 */
package com.solvirix.riskNav.view.alarm;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.rdbms.AlarmQuery;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmCondition.ConditionOperator;
import com.solvirix.riskNav.model.alarm.AlarmCondition.Side;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AlarmPanel extends JPanel {
    final private AlarmContext alarmContext;
    private static final String TITLE_KEY = "AlarmTitle";

    private JLabel titleLabel = new JLabel();
    private JTable table = new JTable(null);
    /**
     * Table model built with this panel, so its rows can be read from whichever alarm is currently
     * set.
     */
    private TooltipProvider tableModel = new TooltipProvider(this);
    private JScrollPane tableScroll;

    private JCheckBox soundCheckbox = new JCheckBox(Messages.getString("Alarm.PlayWarningSound")); //$NON-NLS-1$
    private JCheckBox popupCheckbox = new JCheckBox(Messages.getString("Alarm.ShowPopup")); //$NON-NLS-1$
    private JCheckBox preserveCheckbox = new JCheckBox(Messages.getString("Alarm.PreserveBetweenSessions")); //$NON-NLS-1$
    private JCheckBox openPfCheckbox = new JCheckBox(Messages.getString("Alarm.OpenOptPfWindow")); //$NON-NLS-1$

    /**
     * Model column indices of the condition table; addRow uses COL_SIDE to pick the cell it
     * selects.
     */
    protected static final int COL_MEASURE = 0;
    protected static final int COL_SIDE = 1;
    protected static final int COL_OPERATOR = 2;
    protected static final int COL_VALUE = 3;
    protected static final int COL_AGGREGATION = 4;
    protected static final int COL_ACTIVE = 5;

    private GreekAggregationModel greekModel = new GreekAggregationModel();

    private JComboBox<RiskMeasure> measureCombo = new JComboBox<RiskMeasure>();
    private JComboBox<ConditionOperator> operatorCombo = new JComboBox<ConditionOperator>(ConditionOperator.values());
    private JComboBox<GreekAggregationMethod> greekCombo = new JComboBox<GreekAggregationMethod>(greekModel);

    private JButton addOptPfButton = new JButton(Messages.getString("Alarm.AddOptPfOrder"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/options_portfolio_add_20x20.gif"));
    private JButton editOptPfButton = new JButton(Messages.getString("Alarm.EditOptPfOrder"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/options_portfolio_edit_20x20.gif"));
    private JButton removeOptPfButton = new JButton(Messages.getString("Alarm.RemoveOptPfOrder"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/options_portfolio_delete_20x20.gif"));
    private JButton addOrderButton = new JButton(Messages.getString("Alarm.AddSingleOrder"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/order_icon_add_20x20.gif"));    
    private JButton editOrderButton = new JButton(Messages.getString("Alarm.EditSingleOrder"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/order_icon_edit_20x20.gif"));
    private JButton removeOrderButton = new JButton(Messages.getString("Alarm.RemoveSingleOrder"), IconRegistry.loadIcon("com/solvirix/riskNav/icons/order_icon_delete_20x20.gif"));

    /**
     * Each listener is built with this panel; the buttons share one listener, and so do the
     * checkboxes.
     */
    private ChangeListener alarmListener = new AlarmSelectionChangeListener(this);
    private ActionListener checkListener = new AlarmCheckBoxListener(this);
    private ActionListener buttonListener = new AlarmButtonListener(this);
    private MouseListener mouseListener = new AlarmRowClickListener(this);

    /**
     * Alarm currently shown; null until setAlarm gets a non-null group, and the sync, normalize
     * and add methods dereference it.
     */
    private AlarmGroup alarm;

    public AlarmPanel(AlarmContext alarmContext) {
        super(new BorderLayout());
        this.alarmContext = alarmContext;
        titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5 ,2));
        add(titleLabel, BorderLayout.NORTH);

        table.setModel(tableModel);
        table.setTableHeader(Messages.createTableHeader(table, false));
        // One renderer instance serves Object, RiskMeasure, Double and ConditionOperator cells, so
        // all of them render through the same table model.
        ConditionCellRenderer renderer = new ConditionCellRenderer(tableModel);
        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(RiskMeasure.class, renderer);
        table.setDefaultRenderer(Double.class, renderer);
        table.setDefaultRenderer(ConditionOperator.class, renderer);
        table.addMouseListener(mouseListener);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);

        // cell editors
        table.setDefaultEditor(RiskMeasure.class, new DefaultCellEditor(measureCombo));
        // Side values are fixed, so this editor's combo gets its items once here, while the
        // measure combo's model is replaced per alarm in setAlarm.
        table.setDefaultEditor(Side.class, new DefaultCellEditor(new JComboBox(Side.values())));

        // operator combo-box, with caption renderer
        operatorCombo.setRenderer(JLabelListCellRenderer.createDefaultListCellRenderer(AlarmPanel::operatorCaption));
        table.setDefaultEditor(ConditionOperator.class, new DefaultCellEditor(operatorCombo));

        // greek aggregation combo-box, with caption renderer
        greekCombo.setRenderer(JLabelListCellRenderer.createDefaultListCellRenderer(AlarmPanel::greekCaption));
        table.setDefaultEditor(GreekAggregationMethod.class, new AlarmTableCellEditor(this, greekCombo));

        // wrap the default editor for double values
        TableCellEditor editor = table.getDefaultEditor(Double.class);
        table.setDefaultEditor(Double.class, new AlarmCellEditorWrapper(this, editor));

        tableScroll = new JScrollPane(table);
        add(tableScroll, BorderLayout.CENTER);

        // wrapHtml puts the current font family inside the html tag; updateTooltips later rewrites
        // width and font size in these same strings.
        addOptPfButton.setToolTipText(wrapHtml(RiskNavConstants.addOptionPortfolioOrderLabel));
        editOptPfButton.setToolTipText(wrapHtml(RiskNavConstants.editOptionPortfolioOrderLabel));
        removeOptPfButton.setToolTipText(wrapHtml(RiskNavConstants.removeOptionPortfolioOrderLabel));
        addOrderButton.setToolTipText(wrapHtml(RiskNavConstants.addAlarmOrderTicketLabel));
        editOrderButton.setToolTipText(wrapHtml(RiskNavConstants.editAlarmOrderTicketLabel));
        removeOrderButton.setToolTipText(wrapHtml(RiskNavConstants.removeAlarmOrderTicketLabel));
        
        // wire buttons
        addOrderButton.addActionListener(buttonListener);
        editOrderButton.addActionListener(buttonListener);
        removeOrderButton.addActionListener(buttonListener);
    
        // Start as if no order or portfolio order exists; syncButtons corrects this once an alarm
        // is set.
        editOrderButton.setVisible(false);
        removeOrderButton.setEnabled(false);
        editOptPfButton.setVisible(false);
        removeOptPfButton.setEnabled(false);

        JPanel orderPanel =  new JPanel(new GridLayout(2, 1, 2, 0));
        JPanel orderRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        orderRow.add(addOrderButton);
        orderRow.add(editOrderButton);
        orderRow.add(Box.createHorizontalStrut(4));
        orderRow.add(removeOrderButton);
        orderPanel.add(orderRow);
        
        JPanel optionRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
        optionRow.add(addOptPfButton);
        optionRow.add(editOptPfButton);
        optionRow.add(Box.createHorizontalStrut(4));
        optionRow.add(removeOptPfButton);
        orderPanel.add(optionRow);
        
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        buttons.add(Box.createVerticalStrut(2));
        buttons.add(wrapComponent(soundCheckbox));
        buttons.add(wrapComponent(popupCheckbox));
        buttons.add(wrapComponent(preserveCheckbox));
        buttons.add(wrapComponent(openPfCheckbox));

        Box checkPanel = Box.createHorizontalBox();
        // Empty panels on both sides of the checkbox column share the horizontal box's spare
        // width, keeping the checkboxes in the middle.
        checkPanel.add(new JPanel(new BorderLayout()));
        checkPanel.add(buttons);
        checkPanel.add(new JPanel(new BorderLayout()));
    
        JPanel bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.add(orderPanel, BorderLayout.NORTH);
        bottomPanel.add(checkPanel, BorderLayout.CENTER);
        this.add(bottomPanel, BorderLayout.SOUTH);

        // checkbox and button listeners
        soundCheckbox.addActionListener(checkListener);
        popupCheckbox.addActionListener(checkListener);
        preserveCheckbox.addActionListener(checkListener);
        openPfCheckbox.addActionListener(checkListener);
        
        addOptPfButton.addActionListener(buttonListener);
        editOptPfButton.addActionListener(buttonListener);
        removeOptPfButton.addActionListener(buttonListener);
    }

    /**
     * Call after the base font changes: it resizes fonts and row height, then fires a data change
     * so cells repaint at the new height.
     */
    public void applyFonts() {
        titleLabel.setFont(FontType.BASE_PLUS_2.getFont());
        FontApplier.apply(FontType.BASE, new Component[]{table, table.getTableHeader(), measureCombo, operatorCombo, greekCombo});
        table.setRowHeight(FontType.BASE.getHeight());
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
        Messages.refreshButtons(true, new JComponent[]{addOptPfButton, editOptPfButton, addOrderButton, editOrderButton});
        Messages.refreshButtons(true, new JComponent[]{removeOptPfButton, removeOrderButton});
        // Clearing the preferred size lets the scroll pane recompute it from the new row height,
        // dropping the fixed 250 set by setTableHeight.
        tableScroll.setPreferredSize(null);
        updateTooltips();
    }

    /**
     * Rewrites only the first width and font-size value in each button's tooltip HTML; tooltips
     * without those patterns stay as they are.
     */
    private void updateTooltips() {
        List<JButton> list = Arrays.asList(addOptPfButton, editOptPfButton, addOrderButton, editOrderButton, removeOptPfButton, removeOrderButton);
        // Grows with the row unit: a row unit of 2 gives 200 + 30 = 230.
        int width = 200 + 15*FontApplier.getRowUnit();
        for(JButton i: list) {
            String html = i.getToolTipText().replaceFirst("width='\\d+", "width='"+width).replaceFirst("font-size: \\d+", "font-size: "+FontApplier.getFontSize());
            i.setToolTipText(html);
        }
    }

    /**
     * A left-aligned flow panel with no gaps keeps each checkbox at its natural size and flush
     * left inside the vertical box.
     */
    private JPanel wrapComponent(JComponent comp) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(comp);
        return panel;
    }

    /**
     * Shows the given alarm and its conditions in the panel.
     */
    public void setAlarm(AlarmGroup alarm) {
        // The listener moves from the old alarm to the new one only when they differ under equals,
        // so re-setting an equal alarm keeps it attached.
        AlarmGroup tempAlarm = this.alarm;

        if (tempAlarm != null) {
            if (!this.alarm.equals(alarm))
                this.alarm.setChangeListener(null);

            tempAlarm = this.alarm = alarm;
        } else
            tempAlarm = this.alarm = alarm;

        // A null alarm clears the field and returns here, leaving the title, table columns and
        // widgets as they were.
        if (tempAlarm == null)
            return;

        tempAlarm = this.alarm;

        tempAlarm.setChangeListener(alarmListener);

        String key = Messages.format(Messages.getString(TITLE_KEY), new Object[]{alarmContext.describeAlarm(alarm)}); //$NON-NLS-1$

        titleLabel.setText(key);

        // A structure change makes the table rebuild its columns, so the width pins and the
        // removal below must follow it.
        tableModel.fireTableStructureChanged();

        TableColumnModel colModel = table.getColumnModel();
        // Pins the first and last columns to 25 pixels.
        fixColumnWidth(colModel.getColumn(0));
        fixColumnWidth(colModel.getColumn(tableModel.getColumnCount() - 1));

        tempAlarm = this.alarm;

        // For non-popup alarms whose context lacks greek support, the third view column is dropped
        // from the view only; the model keeps it.
        if (!tempAlarm.isPopup()) {
            if (!tempAlarm.getContext().supportsGreeks())
                colModel.removeColumn(colModel.getColumn(2));
        }

        syncCheckboxes();
        syncButtons();
        // The measure editor offers only the measures valid for this alarm, refreshed on every
        // setAlarm.
        measureCombo.setModel(new DefaultComboBoxModel<RiskMeasure>(AlarmCondition.getMeasuresFor(alarm)));
        tempAlarm = this.alarm;

        // Cleared after all the setup steps above, so the newly shown alarm starts out not dirty.
        tempAlarm.getCriteria().setDirty(false);
    }

    private void syncCheckboxes() {
        // Each box copies one flag read from the alarm; the open-portfolio box can be changed only
        // when the alarm is a popup.
        soundCheckbox.setSelected(alarm.isArmed());
        popupCheckbox.setSelected(alarm.isActive());
        preserveCheckbox.setSelected(alarm.isTriggered());
        openPfCheckbox.setSelected(alarm.isSound());
        openPfCheckbox.setEnabled(alarm.isPopup());
    }

    /**
     * Each pair of add and edit buttons is swapped by visibility, so one of the two shows, and the
     * matching remove button is enabled only when an item exists.
     */
    private void syncButtons() {
        // option portfolio buttons
        if (alarm.isLocked()) {
            addOptPfButton.setVisible(false);
            editOptPfButton.setVisible(true);
            removeOptPfButton.setEnabled(true);
        } else {
            addOptPfButton.setVisible(true);
            editOptPfButton.setVisible(false);
            removeOptPfButton.setEnabled(false);
        }
        
        // order buttons
        if (alarm.hasSingleOrder()) {
            addOrderButton.setVisible(false);
            editOrderButton.setVisible(true);
            removeOrderButton.setEnabled(true);
        } else {
            addOrderButton.setVisible(true);
            editOrderButton.setVisible(false);
            removeOrderButton.setEnabled(false);
        }
    }

    private static String greekCaption(GreekAggregationMethod in) {
        // caption shown by the combo-box renderer
        if (in == null)
            return null;
        return in.getCaption();
    }

    private static String operatorCaption(ConditionOperator in) {
        // caption shown by the combo-box renderer
        if (in == null)
            return null;
        return in.getCaption();
    }

    /**
     * Returns early when the measure is the same instance, so nothing re-queries. A default
     * aggregation is set only when greeks are supported, the measure allows one and none is set
     * yet, so an explicit choice survives a measure change.
     */
    void setMeasure(AlarmCondition cond, RiskMeasure val) {
        if (cond.getMeasure() == val)
            return;

        cond.setMeasure(val);

        // this object-specific logic might be better off in the model's implementation
        if (alarm.getContext().supportsGreeks() && GreekAggregationMethod.isGreekAggregationMethodSupported(val)
                && cond.getAggregationMethod() == null)
            cond.setAggregationMethod(alarmContext.getDefaultAggregation(val));

        normalizeValue(cond);
    }

    /**
     * Runs the alarm query so each condition's last value is current, then sets the threshold from
     * it. With a NaN value the threshold is left unchanged.
     */
    private void normalizeValue(AlarmCondition cond) {
        AlarmQuery.execute(alarmContext.getConnection(), alarm, alarmContext.getPortfolioName(), null);

        double currValue = cond.getLastValue();

        if (!Double.isNaN(currValue)) {
            DecimalFormats df = alarmContext.getFormatProvider().getDecimalFormats(cond.getMeasure());
            NumberFormat format = Messages.getFormatter().getNumberFormat(df.getPattern());

            try {
                // Format then parse rounds to the display pattern: with a two-decimal pattern,
                // 1.23456 becomes "1.23" and then 1.23. If parsing fails, the unrounded value is
                // used.
                currValue = format.parse(format.format(currValue)).doubleValue();
                cond.setThreshold(Double.valueOf(currValue));
            } catch (ParseException e) {
                cond.setThreshold(Double.valueOf(currValue));
            }
        }
    }

    /**
     * The side is always stored, but the threshold is recomputed only when the side differs from
     * the old one.
     */
    void setSide(AlarmCondition cond, Side val) {
        Side oldSide = cond.getSide();
        cond.setSide(val);

        if (oldSide != val)
            normalizeValue(cond);
    }

    /**
     * Same-instance values return early; otherwise the threshold is recomputed for the new
     * aggregation.
     */
    void setAggregation(AlarmCondition cond, GreekAggregationMethod val) {
        if (cond.getAggregationMethod() == val)
            return;

        cond.setAggregationMethod(val);
        normalizeValue(cond);
    }

    /**
     * Keeps the current preferred width and fixes the height at 250 pixels.
     */
    public void setTableHeight() {
        Dimension size = tableScroll.getPreferredSize();
        tableScroll.setPreferredSize(new Dimension(size.width, 250));
    }

    /**
     * For measures [A, B, C] with conditions on A only, the scan stops at B and adds B. With all
     * three covered, missing ends as C, the last one. With no measures, addRow gets null.
     */
    public void addMissingMeasures() {
        RiskMeasure impacts[] = AlarmCondition.getMeasuresFor(alarm);
        RiskMeasure missing = null;

        // adds the first measure without a condition; if all have one, the last measure
        for (RiskMeasure i : impacts) {
            missing = i;
            boolean found = false;

            for (AlarmCondition a : alarm) {
                if (a.getMeasure() == i) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                break;
            }
        }

        addRow(missing);
    }

    /**
     * Builds a condition for the measure, gives it a default aggregation under the same rule as
     * setMeasure, appends it and sets its threshold from the current value.
     */
    public void addRow(RiskMeasure impact) {
        AlarmCondition cond = new AlarmCondition();

        cond.setMeasure(impact);

        if (alarm.getContext().supportsGreeks() && GreekAggregationMethod.isGreekAggregationMethodSupported(cond.getMeasure()) && cond.getAggregationMethod() == null) {
            cond.setAggregationMethod(alarmContext.getDefaultAggregation(cond.getMeasure()));
        }


        alarm.addRule(cond);

        normalizeValue(cond);
        // The new row's index is taken as size minus one: after adding a third condition, size is
        // 3 and row 2 is selected.
        int i = alarm.size();

        table.setRowSelectionInterval(i-1, i-1);
        // Points the selection at the new row's side cell.
        table.setColumnSelectionInterval(COL_SIDE, COL_SIDE);
    }

    /**
     * Equal width, minimum and maximum keep the column fixed at 25 pixels so it can't be resized.
     */
    private static void fixColumnWidth(TableColumn column) {
        int size = 25;

        column.setWidth(size);
        column.setMinWidth(size);
        column.setMaxWidth(size);
    }

    public AlarmGroup getAlarm() {
        return alarm;
    }

    /**
     * Only the first html tag gets the font family; text without that tag comes back unchanged.
     */
    public String wrapHtml(String html){
        return html.replaceFirst("<html>", "<html>" + FontApplier.getFontFamily());
    }

    /** Never null; the dialogs show themselves only when it is set. */
    private static RiskNavConstants[] constants = new RiskNavConstants[0];

    /**
     * These static accessors let package-level helpers built with this panel reach its private
     * state and sync methods; the getters return the live objects, not copies.
     */
    static RiskNavConstants[] getConstants() { return constants; }
    static void setConstants(RiskNavConstants[] c) { constants = c; }
    static AlarmGroup getAlarmOf(AlarmPanel p) { return p.alarm; }
    static AlarmContext getAlarmContext(AlarmPanel p) { return p.alarmContext; }
    static TooltipProvider getTableModel(AlarmPanel p) { return p.tableModel; }
    static JTable getTable(AlarmPanel p) { return p.table; }
    static GreekAggregationModel getGreekModel(AlarmPanel p) { return p.greekModel; }
    static JCheckBox getSoundCheckbox(AlarmPanel p) { return p.soundCheckbox; }
    static JCheckBox getPopupCheckbox(AlarmPanel p) { return p.popupCheckbox; }
    static JCheckBox getPreserveCheckbox(AlarmPanel p) { return p.preserveCheckbox; }
    static JCheckBox getOpenPfCheckbox(AlarmPanel p) { return p.openPfCheckbox; }
    static JButton getAddOptPfButton(AlarmPanel p) { return p.addOptPfButton; }
    static JButton getEditOptPfButton(AlarmPanel p) { return p.editOptPfButton; }
    static JButton getRemoveOptPfButton(AlarmPanel p) { return p.removeOptPfButton; }
    static JButton getAddOrderButton(AlarmPanel p) { return p.addOrderButton; }
    static JButton getEditOrderButton(AlarmPanel p) { return p.editOrderButton; }
    static JButton getRemoveOrderButton(AlarmPanel p) { return p.removeOrderButton; }
    static void syncButtonsOf(AlarmPanel p) { p.syncButtons(); }
    static void syncCheckboxesOf(AlarmPanel p) { p.syncCheckboxes(); }
}
