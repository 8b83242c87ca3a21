/*
 * Styles each cell of a pivot table for one portfolio by setting foreground, background, font,
 * grid colour, frame colour and alarm icons on a CellPainter. styleCell first refreshes per-call
 * state (the alarm key, the measures column index and the row's member). It then decides whether
 * the cell is "regular" from the portfolio members on its axes. Next it hands off by the member's
 * depth to a header, total, member or leaf painter, and last it recolours the text of frozen-price
 * rows. The paint methods read measureLevel, currentMember and alarmKey as set at the start of
 * styleCell, so they only give correct results when called from it.
 */
package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.AxisCoordinates;
import com.solvirix.pivot.view.CellPainter;
import com.solvirix.pivot.view.CellRenderer;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.alarm.Alarm;
import com.solvirix.riskNav.model.alarm.AlarmMatcher;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.model.alarm.AlarmUtil;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.MemberContracts;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Color;
import java.util.Iterator;

/**
 * Alarm state comes from the base class through getAlarmSource and getAlarmRoot, and every alarm
 * decoration is skipped while isAlarmEnabled is false.
 */
public class PivotCellStyler extends BaseCellStyler implements CellRenderer {

    /**
     * Column index of the measures hierarchy, refreshed on every styleCell call; the row's member
     * is read from this column, and alarm icons are drawn only when col equals it.
     */
    private int measureLevel = 0;
    /**
     * Member found in the row's measureLevel column, or null when that value is not a MyMember;
     * isMeasureVisible reads it, so its answer reflects the row last styled.
     */
    private MyMember currentMember;

    public PivotCellStyler(Portfolio portfolio) {
        super(portfolio);
    }

    @Override
    public void styleCell(int row, int col, boolean isSel, CellPainter painter) {
        // Built before any painting because getAlarmSet and paintHeaderCell look up matchers by
        // this key.
        alarmKey = AlarmStoreKey.forContext(portfolio, getTable(), row);
        currentMember = null;
        measureLevel = resolveMeasureLevel();

        // Both resets come before any early return, so a cell that returns at once still carries
        // no settings from an earlier call.
        resetCellState();
        painter.reset();

        // With isSel set, the selected column gets only the base font, and locked cells keep the
        // plain reset look.
        if (isSel) {
            if (col == selectedColumn) {
                painter.setFont(FontMgr.FontType.BASE.getFont());
                return;
            }
            if (isCellLocked(row, col)) {
                return;
            }
        }

        // The member is taken from the measureLevel column of the row, not from col, so every cell
        // in a row is painted by the same member's depth.
        Object value = getTable().getDataModel().getValueAt(row, measureLevel);
        if (value instanceof MyMember) {
            currentMember = (MyMember) value;
        }

        boolean regularCell = true;
        boolean portfolioColumn = false;

        // isSel cells are never regular. Otherwise any Portfolio member on the primary axis makes
        // the cell non-regular. If there is none, the first Portfolio member on the secondary axis
        // decides: its text must contain the Regular prefix, and portfolioColumn becomes true.
        // With no Portfolio member on either axis, regularCell stays true and portfolioColumn
        // false.
        if (isSel) {
            regularCell = false;
        } else {
            AxisCoordinates axisCoordinates = getTable().getCellCoordinates(row, col);
            if (axisCoordinates != null) {
                // a portfolio on the primary axis rules the cell out
                Iterator primaryMembers = axisCoordinates.getPrimaryMembers().iterator();
                while (primaryMembers.hasNext()) {
                    if ("[Portfolio]".equals(((MyMember) primaryMembers.next()).getDimension().toString())) {
                        regularCell = false;
                        break;
                    }
                }
                // a portfolio on the secondary axis decides by its prefix
                if (regularCell) {
                    Iterator secondaryMembers = axisCoordinates.getSecondaryMembers().iterator();
                    while (secondaryMembers.hasNext()) {
                        MyMember axisElement = (MyMember) secondaryMembers.next();
                        if ("[Portfolio]".equals(axisElement.getDimension().toString())) {
                            regularCell = axisElement.toString().indexOf(OsaType.Regular.getPrefix()) > -1;
                            portfolioColumn = true;
                            break;
                        }
                    }
                }
                if (!regularCell) {
                    // Only a non-regular cell is passed to isHighlighted, which can turn it back
                    // into a regular one; here it always answers false.
                    regularCell = isHighlighted(axisCoordinates);
                }
            }
        }

        // Read before painting but applied only after it, so the frozen colours override whatever
        // foreground the paint method chose.
        RiskNavConstants.FrozenPriceState fs = Messages.getFrozenState(getTable(), row);

        if (currentMember != null) {
            // A negative span selects the _ALT variant of each background and, for total rows, the
            // lighter grid colour.
            int span = getTable().getModel().getAxisModel().getSpan(row, measureLevel, 1);
            int levelValue = currentMember.getDepth();
            // Depth 0 goes to the header painter, 1 to total, 2 to 4 to member and 5 to leaf; any
            // other depth keeps the reset look plus the frozen overlay.
            if (isLevelZero(levelValue)) {
                paintHeaderCell(painter, row, col, isSel, regularCell);
            } else if (isLevelOne(levelValue)) {
                paintTotalCell(painter, row, col, isSel, currentMember, regularCell, span);
            } else if (isLevelThreeOrFour(levelValue) || isLevelTwo(levelValue)) {
                paintMemberCell(painter, row, col, isSel, currentMember, regularCell, span);
            } else if (isLevelFive(levelValue)) {
                paintLeafCell(painter, col, isSel, currentMember, regularCell, portfolioColumn, span);
            }
        }

        // The overlay applies only without isSel and only to FROZEN or MIXED rows. A mixed price
        // wins over the frozen colour, and a white foreground (set on headers of a selected
        // column) is left as it is.
        if (!isSel) {
            if (fs != RiskNavConstants.FrozenPriceState.FROZEN && fs != RiskNavConstants.FrozenPriceState.MIXED) {
                return;
            }
            if (Messages.hasMixedPrice(getTable(), row)) {
                painter.setForeground(RiskNavConstants.MIXED_FROZEN_PRICE_COLOR);
                return;
            }
            if (painter.getForeground().equals(Color.WHITE)) {
                return;
            }
            painter.setForeground(RiskNavConstants.FROZEN_PRICE_COLOR);
        }
    }

    /**
     * Hook that lets a non-regular cell be treated as regular; the level predicates below are
     * likewise overridable, so a subclass can remap which depth gets which painter.
     */
    protected boolean isHighlighted(AxisCoordinates coords) {
        return false;
    }

    protected boolean isLevelZero(int levelValue) {
        return levelValue == 0;
    }

    protected boolean isLevelOne(int levelValue) {
        return levelValue == 1;
    }

    protected boolean isLevelTwo(int levelValue) {
        return levelValue == 2;
    }

    protected boolean isLevelThreeOrFour(int levelValue) {
        return levelValue == 3 || levelValue == 4;
    }

    protected boolean isLevelFive(int levelValue) {
        return levelValue == 5;
    }

    /**
     * Leaf rows always get black text. With isSel, the alternating background is set, and contract
     * alerts and the alarm icon are added only in the measureLevel column. The alarm is looked up
     * for any non-null contract id, while contract alerts need a valid one.
     */
    private void paintLeafCell(CellPainter painter, int col, boolean isSel, MyMember member, boolean regularCell, boolean portfolioColumn, int span) {
        painter.setForeground(Color.BLACK);
        if (isSel) {
            painter.setBackground(span < 0 ? RiskNavConstants.CELL_BACKGROUND_ALT : RiskNavConstants.CELL_BACKGROUND);
            if (col != measureLevel) {
                return;
            }

            MemberContracts memberContracts = new MemberContracts(member);
            ContractID conId = memberContracts.getContractId();
            if (ContractID.isValidConId(conId)) {
                paintContractAlerts(painter, conId);
            }

            if (isAlarmEnabled() && conId != null) {
                Alarm alarm = getAlarmSource().getAlarm(memberContracts.getAlarmKey());
                if (alarm != null) {
                    if (alarm.isFired()) {
                        painter.setForeground(RiskNavConstants.ALERT_FIRED_COLOR);
                        painter.setAccentColor(RiskNavConstants.ALERT_FIRED_COLOR);
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
                    } else {
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts16.png"));
                    }
                }
            }
            return;
        }

        // Regular cells in a portfolio column get their own background and return before any alert
        // colouring.
        if (portfolioColumn && regularCell) {
            painter.setBackground(RiskNavConstants.REGULAR_PORTFOLIO_BACKGROUND);
            return;
        }
        painter.setBackground(RiskNavConstants.LEAF_BACKGROUND);
        if (!isAlarmEnabled()) {
            return;
        }

        // A measure-alert highlight needs a measure mapped to this column and a valid contract id
        // for the member.
        RiskMeasure measure = MeasureRegistry.findMeasure(getTable(), col);
        if (measure != null) {
            MemberContracts memberContracts = new MemberContracts(member);
            if (!ContractID.isValidConId(memberContracts.getContractId())) {
                return;
            }
            if (getAlarmSource().hasMeasureAlert(memberContracts.getAlarmKey(), measure)) {
                painter.setBackground(RiskNavConstants.MEASURE_ALERT_COLOR);
                painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
            }
        }
    }

    /**
     * Matcher for the alarm key of the row being styled; it is only meaningful after styleCell has
     * set alarmKey.
     */
    AlarmMatcher getAlarmSet() {
        return getAlarmRoot().matcherFor(alarmKey);
    }

    /**
     * Painter for depths 2 to 4. Backgrounds depend on isSel, regularCell and span, alert colours
     * apply only to non-regular cells without isSel, and the down icon is drawn only on CLOSED
     * rows.
     */
    private void paintMemberCell(CellPainter painter, int row, int col, boolean isSel, MyMember member, boolean regularCell, int span) {
        painter.setForeground(Color.BLACK);
        AxisModelIf.MS axisState = getTable().getModel().getAxisModel().getState(row, measureLevel);

        // The base-class level check picks between cell and group backgrounds, while the raw depth
        // drives the switch that picks the alarm-down test below.
        boolean isLevelTwo = isMemberAtLevel(2, member);
        int levelValue = member.getDepth();

        MemberContracts memberContracts = new MemberContracts(member);

        // With isSel, depth-two members get cell backgrounds and deeper ones group backgrounds,
        // and alarm icons appear only in the measureLevel column.
        if (isSel) {
            if (isLevelTwo) {
                painter.setBackground(span < 0 ? RiskNavConstants.CELL_BACKGROUND_ALT : RiskNavConstants.CELL_BACKGROUND);
            } else {
                painter.setBackground(span < 0 ? RiskNavConstants.GROUP_BACKGROUND_ALT : RiskNavConstants.GROUP_BACKGROUND);
            }
            if (isAlarmEnabled() && col == measureLevel) {
                Alarm alarm = AlarmUtil.findAlarm(getAlarmSource(), null, memberContracts);
                if (alarm != null) {
                    if (alarm.isFired()) {
                        painter.setForeground(RiskNavConstants.ALERT_FIRED_COLOR);
                        painter.setAccentColor(RiskNavConstants.ALERT_FIRED_COLOR);
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
                    } else {
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts16.png"));
                    }
                }
            }
        } else if (regularCell) {
            painter.setBackground(span < 0 ? RiskNavConstants.GROUP_BACKGROUND_ALT : RiskNavConstants.GROUP_BACKGROUND);
        } else {
            if (isLevelTwo) {
                painter.setBackground(RiskNavConstants.LEAF_BACKGROUND);
            } else {
                painter.setBackground(span < 0 ? RiskNavConstants.CELL_BACKGROUND_ALT : RiskNavConstants.CELL_BACKGROUND);
            }
            // An alarm that covers the column's measure takes priority; the category-group
            // highlight is only tried on CLOSED rows when no such alarm exists.
            RiskMeasure measure = MeasureRegistry.findMeasure(getTable(), col);
            if (isAlarmEnabled() && measure != null) {
                Alarm alarm = AlarmUtil.findAlarm(getAlarmSource(), null, memberContracts);
                if (alarm != null && alarm.coversMeasure(measure)) {
                    painter.setBackground(RiskNavConstants.MEASURE_ALERT_COLOR);
                    painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
                } else if (axisState == AxisModelIf.MS.CLOSED
                        && getAlarmSet().matchesCategoryGroup(portfolio.getTabCategory(), memberContracts, measure)) {
                    painter.setBackground(RiskNavConstants.CATEGORY_ALERT_COLOR);
                    painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
                }
            }
        }

        // OPENED rows become bold and stop here, and states other than OPENED or CLOSED also stop,
        // so only CLOSED rows can reach the down icon.
        switch (axisState) {
            case OPENED:
                painter.setFont(FontMgr.FontType.BASE_BOLD.getFont());
                return;
            case CLOSED:
                break;
            default:
                return;
        }

        if (!isSel || col != measureLevel) {
            return;
        }
        // Depth 2 checks triggered alarms, 3 armed and 4 active; at depth 3, for example, the icon
        // shows only when hasArmed is true. It is set after any alarm icon chosen above.
        boolean alarmDown = false;
        if (isAlarmEnabled()) {
            switch (levelValue) {
                case 2:
                    alarmDown = getAlarmSource().hasTriggered(memberContracts);
                    break;
                case 3:
                    alarmDown = getAlarmSource().hasArmed(memberContracts);
                    break;
                case 4:
                    alarmDown = getAlarmSource().hasActive(memberContracts);
                    break;
                default:
                    break;
            }
        }
        if (alarmDown) {
            painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
        }
    }

    /**
     * Painter for depth-1 total rows, where the alarm is found through the member's symbol
     * contract, while measure alerts use the base contract id.
     */
    private void paintTotalCell(CellPainter painter, int row, int col, boolean isSel, MyMember member, boolean regularCell, int span) {
        painter.setForeground(Color.BLACK);

        // Stays null unless alarms are on, isSel is set and col is the measureLevel column, which
        // in turn limits the down icon in the CLOSED case to that same cell.
        ContractID conId = null;
        if (isAlarmEnabled() && isSel && col == measureLevel) {
            conId = MemberContracts.getSymbolContract(member);
            if (conId != null) {
                Alarm alarm = getAlarmSource().getContractAlarm(conId);
                if (alarm != null) {
                    if (alarm.isFired()) {
                        painter.setForeground(RiskNavConstants.ALERT_FIRED_COLOR);
                        painter.setAccentColor(RiskNavConstants.ALERT_FIRED_COLOR);
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
                    } else {
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts16.png"));
                    }
                }
            }
        }

        AxisModelIf.MS axisState = getTable().getModel().getAxisModel().getState(row, measureLevel);

        // OPENED rows get group or cell backgrounds, a grid colour chosen by span sign, and a bold
        // font; CLOSED rows get collapsed or total backgrounds and the lighter grid.
        switch (axisState) {
            case OPENED:
                if (isSel || regularCell) {
                    painter.setBackground(span < 0 ? RiskNavConstants.GROUP_BACKGROUND_ALT : RiskNavConstants.GROUP_BACKGROUND);
                } else {
                    painter.setBackground(span < 0 ? RiskNavConstants.CELL_BACKGROUND_ALT : RiskNavConstants.CELL_BACKGROUND);
                }
                painter.setGridColor(span < 0 ? "#dddddd" : "#b3b3b3");
                painter.setFont(FontMgr.FontType.BASE_BOLD.getFont());
                break;
            case CLOSED:
                if (isSel) {
                    painter.setBackground(RiskNavConstants.COLLAPSED_BACKGROUND);
                    if (isAlarmEnabled() && conId != null && getAlarmSource().hasAlarmDown(conId)) {
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
                    }
                } else if (!regularCell) {
                    painter.setBackground(RiskNavConstants.TOTAL_BACKGROUND);
                } else {
                    painter.setBackground(RiskNavConstants.COLLAPSED_BACKGROUND);
                }
                painter.setGridColor("#dddddd");
                break;
            default:
                break;
        }

        // Measure and category alert colours apply only to non-regular cells without isSel.
        if (!isAlarmEnabled() || isSel || regularCell) {
            return;
        }
        RiskMeasure measure = MeasureRegistry.findMeasure(getTable(), col);
        if (measure != null) {
            MemberContracts memberContracts = new MemberContracts(member);
            if (!ContractID.isValidConId(memberContracts.getBaseContractId())) {
                return;
            }
            // The base contract id is used here, because conId is set only on selected rows,
            // which returned above.
            if (hasMeasureAlert(memberContracts.getBaseContractId(), measure)) {
                painter.setBackground(RiskNavConstants.MEASURE_ALERT_COLOR);
                painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
                // Returns so that the category highlight below cannot replace the measure-alert
                // colours.
                return;
            }
            if (axisState == AxisModelIf.MS.CLOSED
                    && getAlarmSet().matchesCategoryGroup(portfolio.getTabCategory(), memberContracts, measure)) {
                painter.setBackground(RiskNavConstants.CATEGORY_ALERT_COLOR);
                painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
            }
        }
    }

    private boolean hasMeasureAlert(ContractID conId, RiskMeasure measure) {
        return getAlarmSource().hasContractMeasureAlert(conId, measure);
    }

    /**
     * Painter for depth-0 header rows. When the measure column is selected for this row, text is
     * white, which styleCell's frozen overlay leaves untouched; otherwise the header is black on a
     * header or collapsed background.
     */
    private void paintHeaderCell(CellPainter painter, int row, int col, boolean isSel, boolean regularCell) {
        if (isColumnSelected(measureLevel, row)) {
            painter.setForeground(Color.WHITE);
            // With isSel, the category alarm icon is chosen first, and the down icon for a blocked
            // cell is set after it.
            if (isSel) {
                painter.setBackground(RiskNavConstants.SELECTED_HEADER_BACKGROUND);
                if (isAlarmEnabled() && col == measureLevel) {
                    RiskNavConstants.TabCategory category = portfolio.getTabCategory();
                    Alarm alarm = getAlarmSource().getCategoryAlarm(category);
                    if (alarm != null) {
                        if (alarm.isFired()) {
                            painter.setForeground(RiskNavConstants.HEADER_ALERT_FIRED_COLOR);
                            painter.setAccentColor(RiskNavConstants.ALERT_FIRED_COLOR);
                            painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alertsFired16.png"));
                        } else {
                            painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alerts16.png"));
                        }
                    }
                    if (isBlockedCell(row, measureLevel) && getAlarmSource().hasAlarmDownFor(category)) {
                        painter.setIcon(IconRegistry.loadIcon("com/solvirix/riskNav/icons/alertsDown16.png"));
                    }
                }
            } else {
                painter.setBackground(regularCell ? RiskNavConstants.REGULAR_HEADER_BACKGROUND : RiskNavConstants.HEADER_BACKGROUND);
                // For non-regular headers a category measure alert wins. Blocked cells next try
                // the alarm-key matcher and then isMeasureBlocked, and both of these give the same
                // category highlight.
                if (isAlarmEnabled() && !regularCell) {
                    RiskMeasure measure = MeasureRegistry.findMeasure(getTable(), col);
                    if (measure != null) {
                        if (getAlarmSource().hasCategoryMeasureAlert(portfolio.getTabCategory(), measure)) {
                            painter.setBackground(RiskNavConstants.MEASURE_ALERT_COLOR);
                            painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
                        } else if (isBlockedCell(row, measureLevel)) {
                            if (getAlarmRoot().matcherFor(alarmKey).matchesCategory(portfolio.getTabCategory(), measure)) {
                                painter.setBackground(RiskNavConstants.CATEGORY_ALERT_COLOR);
                                painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
                            } else if (isMeasureBlocked(row, measure)) {
                                painter.setBackground(RiskNavConstants.CATEGORY_ALERT_COLOR);
                                painter.setFrameColor(RiskNavConstants.ALERT_FRAME_COLOR);
                            }
                        }
                    }
                }
            }
        } else {
            if (isSel || regularCell) {
                painter.setBackground(RiskNavConstants.HEADER_BACKGROUND);
            } else {
                painter.setBackground(RiskNavConstants.COLLAPSED_BACKGROUND);
            }
            painter.setForeground(Color.BLACK);
            painter.setGridColor("#dddddd");
        }
        // Applies to every header branch: OPENED rows are bold from the measures column
        // rightwards.
        if (getTable().getModel().getAxisModel().getState(row, measureLevel) == AxisModelIf.MS.OPENED && col >= measureLevel) {
            painter.setFont(FontMgr.FontType.BASE_BOLD.getFont());
        }
    }

    /**
     * Reads the level of the measures hierarchy from the table model, stores it in measureLevel
     * and returns it.
     */
    public int resolveMeasureLevel() {
        measureLevel = getTable().getModel().getLevelOf(RiskNavConstants.MEASURES_HIERARCHY);
        return measureLevel;
    }

    /**
     * Columns without a mapped measure are visible. STRATEGY_PVC shows only for members of depth 3
     * or more: depth 2 gives false, depth 4 gives true, and a null currentMember gives false.
     * Every other measure is visible.
     */
    @Override
    protected boolean isMeasureVisible(int row, int column) {
        RiskMeasure measure = MeasureRegistry.findMeasure(getTable(), column);
        if (measure == null) {
            return true;
        }
        switch (measure) {
            case STRATEGY_PVC:
                if (currentMember == null) {
                    return false;
                }
                return currentMember.getDepth() >= 3;
            default:
                return true;
        }
    }

    /**
     * This styler always reports its cells as filterable.
     */
    @Override
    protected boolean isFilterable() {
        return true;
    }
}
