package com.solvirix.riskNav.view.alarm;

import com.solvirix.pivot.icons.IconSet;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.model.alarm.AlarmCondition;
import com.solvirix.riskNav.model.alarm.PositionAlarm;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the alarm action table.  The hedge, close, option portfolio and
 * order icons are shown only where they apply to the row's alarm.
 *
 * @see         AlarmNotificationDialog
 */
class AlarmActionRenderer extends DefaultTableCellRenderer {

    /**
     * Dialog to which this class belongs.
     */
    final AlarmNotificationDialog owner;

    /**
     * Instantiates a new renderer for the given parent dialog.
     *
     * @param  dialog            parent dialog
     */
    AlarmActionRenderer(final AlarmNotificationDialog dialog) {
        super();
        owner = dialog;
        // Set once here because no later step resets them; columns that change alignment, such as
        // 2 and 3, leave their setting on the shared renderer for the cells painted after them.
        setVerticalTextPosition(SwingConstants.TOP);
        setVerticalAlignment(SwingConstants.TOP);
    }

    /**
     * Sets the icon, tooltip and alignment of the cell for the given column.
     *
     * @param  table             table being rendered
     * @param  value             element being rendered
     * @param  isSelected        whether to set up for rendering a selected cell
     * @param  isFocused         whether to draw a focus border
     * @param  row               view row
     * @param  col               view column
     * @return                   renderer for the table
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean isFocused, int row, int col) {

        // default rendering

        super.getTableCellRendererComponent(table, value, isSelected, isFocused, row, col);
        // The view row is used directly as an index into the owner's alarm list, so the table must
        // not be sorted or filtered, or the row must otherwise match list order.
        AlarmGroup base = AlarmNotificationDialog.getAlarms(owner).get(row);
        PositionAlarm alarm = base.getCriteria();

        switch (col) {

            // edit alarm

            case 0:

                setToolTipText(owner.localizeFor("EditAlarm"));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts_edit.gif"));
                break;

            // alarm criteria

            case 1:

                // The tooltip is built from the text the superclass just set from the cell value,
                // so this must follow the super call.
                setToolTipText(TextResolver.resolve(getText()));
                setHorizontalAlignment(SwingConstants.LEFT);
                setVerticalAlignment(SwingConstants.TOP);
                setIcon(null);
                break;

            // suggest hedging order

            case 2:

                // On a mismatch the case breaks rather than returns, but the shared ending returns
                // the same component either way.
                if (!alarm.matchesPortfolio(owner.getAlarmModel())) {
                    setIcon(null);
                    setToolTipText(null);
                    break;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setVerticalAlignment(SwingConstants.CENTER);
                setToolTipText(owner.localizeFor("HedgePosition"));

                // Long selects the buy hedge icon; every other side selects sell.
                IconSet image = IconRegistry.getPivotIcon(alarm.getThresholdSide() == AlarmCondition.Side.Long ? "AlertHedgeBuyBasicIcon" : "AlertHedgeSellBasicIcon");
                setIcon(owner.getHoverHelper().iconFor(image, row, col));
                break;

            // suggest closing the position

            case 3:

                if (!alarm.isAlarmActive(owner.getAlarmModel())) {
                    setIcon(null);
                    setToolTipText(null);
                    break;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setVerticalAlignment(SwingConstants.CENTER);
                setToolTipText(owner.localizeFor("ClosePositionLabel"));

                IconSet sliceIcon = IconRegistry.getPivotIcon(alarm.getSide() == AlarmCondition.Side.Long ? "AlertCloseBuyBasicIcon" : "AlertCloseSellBasicIcon");
                setIcon(owner.getHoverHelper().iconFor(sliceIcon, row, col));
                break;

            // manage options portfolio queries

            case 5:

                // Only locked alarms show the option portfolio icon; unlike the other columns this
                // tooltip is the raw label, not a localized key.
                if (!base.isLocked()) {
                    setIcon(null);
                    setToolTipText(null);
                    break;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setToolTipText(RiskNavConstants.openOptionPortfolioOrderLabel);
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/options_portfolio_edit_36x36.gif"));
                break;

            // edit the single order

            case 4:

                if (!base.hasSingleOrder()) {
                    setIcon(null);
                    setToolTipText(null);
                    break;
                }

                setHorizontalAlignment(SwingConstants.RIGHT);
                setToolTipText(owner.localizeFor("EditSingleOrder"));
                setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/order_icon_edit_36x36.gif"));
                break;

        }

        // return prepared component

        return this;
    }

}
