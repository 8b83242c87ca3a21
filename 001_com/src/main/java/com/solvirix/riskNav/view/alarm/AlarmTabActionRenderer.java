package com.solvirix.riskNav.view.alarm;

import com.solvirix.pivot.icons.IconSet;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that paints the cells of the alarm table column by column.
 * <p>
 * It draws the edit/remove icons, the alarm description with its tooltip or the
 * category caption, the hedge / close position icons based on the alarm side,
 * and the option portfolio and single order icons.
 *
 * @see AlarmTableDialog
 */
class AlarmTabActionRenderer extends DefaultTableCellRenderer {

    /**
     * Border drawn along the bottom of category cells.
     */
    Border bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK);

    /**
     * AlarmGroup dialog the renderer paints on behalf of.
     */
    final AlarmTableDialog messages;

    /**
     * Builds the renderer.
     *
     * @param messages dialog supplying the cell contents
     */
    AlarmTabActionRenderer(final AlarmTableDialog messages) {
        super();
        this.messages = messages;
    }

    /**
     * Paints the cell appropriate for the current row and column.  Category rows
     * (a {@code null} value or a tab category) are never shown as selected and get
     * a bottom border; the other columns paint the edit/remove icons, the alarm
     * description, the hedge and close icons based on the alarm side, and the
     * option portfolio and single order icons.
     *
     * @param table    the table being painted
     * @param value    cell value (alarm, category, or {@code null})
     * @param selected {@code true} when the cell is selected
     * @param hasFocus {@code true} when the cell is focused per the look and feel
     * @param row      view row
     * @param col      view column
     * @return the renderer for the cell
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean selected, boolean hasFocus, int row, int col) {
        boolean isCategoryRow = (value == null) || (value instanceof RiskNavConstants.TabCategory);

        // category rows are never painted as selected or focused

        if (isCategoryRow) {
            // Clearing both flags here, before the superclass call, keeps the selection colours
            // and focus border off category rows; the colour branch below then falls into the
            // unselected path for them.
            selected = false;
            hasFocus = false;
        }

        // hide focus border for category rows

        super.getTableCellRendererComponent(table, null, selected, hasFocus, row, col);

        // category rows get a bottom border and centered text

        if (isCategoryRow) {
            // This replaces the border the superclass just installed, so it must stay after that
            // call or the bottom line would be lost.
            setBorder(bottomBorder);
            setVerticalTextPosition(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        } else {
            setVerticalTextPosition(SwingConstants.TOP);
            setVerticalAlignment(SwingConstants.TOP);
        }

        // selection colours apply only to non-category rows

        if (selected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            super.setForeground(table.getForeground());
            super.setBackground(table.getBackground());
        }

        // render the alarm table cells

        switch (col) {

            // paint the alarm editing column

            case 0:

                // A null value marks an empty category row; the icon is cleared because the
                // renderer instance is shared across cells and would otherwise keep the previous
                // cell's icon.
                if (value == null) {
                    setIcon(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.LEFT);
                setToolTipText(messages.localizeFor("EditAlarm"));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts_edit.gif"));
                break;

            // paint the alarm remove column

            case 1:

                if (value == null) {
                    setIcon(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.LEFT);
                setToolTipText(messages.localizeFor("RemoveAlarmLabel"));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts_delete.gif"));
                break;

            case 2:

                // use markup to configure the alarm description

                if (value instanceof AlarmGroup) {
                    AlarmGroup alarm = (AlarmGroup) value;
                    StringBuilder desc = new StringBuilder();

                    // create string before closing html tag

                    desc.append(messages.getAlarmModel().describeAlarm(alarm, true));

                    // the full description becomes the tool tip

                    setToolTipText(TextResolver.resolve(desc.toString()));

                    // remove the closing "</html>" tag (7 chars) and append the explanation for the cell text

                    desc.setLength(desc.length() - 7);
                    desc.append("<br><p style=\"font-size:" + FontApplier.getFontSize() + "px;\">");
                    desc.append(alarm.describe(messages.getAlarmModel().getFormatter()));
                    desc.append("</p></html>");

                    setText(desc.toString());
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setVerticalAlignment(SwingConstants.TOP);

                    // highlight active alarms

                    if (alarm.hasActiveRule()) {
                        // Set after the selection colours above, so an active alarm overrides
                        // them; the selected case uses a different shade so selection stays
                        // visible.
                        setBackground(selected ? RiskNavConstants.peachColor : RiskNavConstants.lightSalmonColor);
                    }

                } else if (value instanceof RiskNavConstants.TabCategory) {
                    setText(TextResolver.resolveSizedCaption(Messages.format("TabCategoryAlarms",
                                    new Object[]{((RiskNavConstants.TabCategory) value).getCaption()}),
                            FontApplier.getFontSize() + 3));
                    setToolTipText(null);
                    setHorizontalAlignment(SwingConstants.CENTER);
                    setVerticalAlignment(SwingConstants.CENTER);
                }

                // Text-only column: the icon is cleared since the shared renderer may still hold
                // an icon from another column.
                setIcon(null);
                break;

            case 3:

                // The filter is checked against the alarm in model column 2 of the same row, not
                // against this cell's value.
                if ((value == null) || !AlarmTableDialog.matchesFirstFilterOf(messages, messages.getTableModel().getValueAt(row, 2))) {
                    setIcon(null);
                    setToolTipText(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setVerticalAlignment(SwingConstants.CENTER);
                setToolTipText(messages.localizeFor("HedgePosition"));

                // The cast assumes column 2 holds an AlarmGroup whenever the filter above matched; a
                // category object there would throw ClassCastException.
                AlarmGroup hedge = (AlarmGroup) messages.getTableModel().getValueAt(row, 2);
                // The hedge icon follows the threshold side, while the close column below uses the
                // position side; Long picks the buy variant and any other side picks sell.
                IconSet image = IconRegistry.getPivotIcon(hedge.getCriteria().getThresholdSide() == AlarmCondition.Side.Long ? "AlertHedgeBuyBasicIcon" : "AlertHedgeSellBasicIcon");
                // The mouse handler chooses the icon state for this row and column, so the column
                // index passed must match this case.
                setIcon(messages.getMouseHandler().iconFor(image, row, 3));
                return this;

            case 4:

                if ((value == null)|| !AlarmTableDialog.matchesSecondFilterOf(messages, messages.getTableModel().getValueAt(row, 2))) {
                    setIcon(null);
                    setToolTipText(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setVerticalAlignment(SwingConstants.CENTER);
                setToolTipText(messages.localizeFor("ClosePositionLabel"));

                AlarmGroup close = (AlarmGroup) messages.getTableModel().getValueAt(row, 2);
                IconSet sliceIcon = IconRegistry.getPivotIcon(close.getCriteria().getSide() == AlarmCondition.Side.Long ? "AlertCloseBuyBasicIcon" : "AlertCloseSellBasicIcon");
                setIcon(messages.getMouseHandler().iconFor(sliceIcon, row, 4));
                return this;

            case 7:

                // Columns 7 and 8 show only for active rows, columns 5 and 6 only for disabled
                // rows, so at most one pair of these icons is visible per row.
                if ((value == null) || !messages.isRowActiveOf(row)) {
                    setIcon(null);
                    setToolTipText(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setToolTipText(TextResolver.resolve(TextResolver.resolveSized(RiskNavConstants.openOptionPortfolioOrderLabel, 350)));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/options_portfolio_edit_36x36.gif"));
                return this;

            case 8:

                if ((value == null) || !messages.isRowActiveOf(row)) {
                    setIcon(null);
                    setToolTipText(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setToolTipText(messages.localizeFor("DeleteCorrespondingOptPfQueries"));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/options_portfolio_delete_36x36.gif"));
                return this;

            case 5:

                if ((value == null) || !messages.isRowDisabledOf(row)) {
                    setIcon(null);
                    setToolTipText(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setToolTipText(messages.localizeFor("EditSingleOrder"));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/order_icon_edit_36x36.gif"));
                return this;

            case 6:

                if ((value == null) || !messages.isRowDisabledOf(row)) {
                    setIcon(null);
                    setToolTipText(null);
                    return this;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setToolTipText(messages.localizeFor("DeleteAssociatedSingleOrder"));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/order_icon_delete_36x36.gif"));
                return this;

        }
        // Reached by columns 0 to 2 and by any column number without a case; for the latter the
        // cell keeps only the superclass rendering with a null value.
        return this;
    }

}
