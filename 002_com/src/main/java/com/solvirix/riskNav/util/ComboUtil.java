/*
 * Decides whether pivot-table members are combo rows, and finds combo names and keys, using
 * hierarchy depth as the test. On the contracts dimension the combo level is depth 4 for the PnL
 * and MarginNotes tabs and depth 2 otherwise; on the description dimension it is depth 1.
 * Cell-based methods first pick the contract member, falling back to description, then delegate to
 * isComboRow or getComboName. findComboKey looks up a combo key from the host by name, and
 * getComboLegFlag reads the ComboLeg measure for a selected row.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.util.PivotCell;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.olap.Dimension;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import riskfeed.api.ComboKeyITF;

/**
 * Combo utils.
 *
 */
public class ComboUtil {
    public static Optional<Boolean> getComboLegFlag(RiskNavContext context, int selectedRowIndex) {
        Boolean isLeg = null;
        // An empty Optional means the flag is unknown: there is no context or table, no ComboLeg
        // measure column, or no cell at that row.
        PivotTable table = context == null ? null : context.getPivotTable();
        if (table == null) {
            return Optional.ofNullable(isLeg);
        }
        PivotModel model = table.getPivotModel();
        MyResult result = model.getResult();
        int comboLegColumn = DbUtils.findMeasureIndex(result, "[Measures].[ComboLeg]");

        // A negative index means the measure is absent from the result, so no cell is read.
        MyCell comboLegCell = comboLegColumn < 0
                ? null
                : result.getCell(model.getCellIndex(selectedRowIndex, comboLegColumn));
        if (comboLegCell == null) {
            return Optional.ofNullable(isLeg);
        }
        Object value = comboLegCell.getValue();
        // Only the string "T" counts as a leg; a null value gives false rather than an empty
        // Optional.
        isLeg = value != null && "T".equals(value.toString());
        return Optional.ofNullable(isLeg);
    }

    /**
     * Resolves the cell's contract or description member and tests its depth; it does not check
     * whether the category supports combos.
     */
    public static boolean isComboMember(RiskNavConstants.TabCategory category, PivotCell cell) {
        return isComboRow(category, findContractMember(cell));
    }

    /**
     * Falls back to the description member when the cell has no contracts member or only its
     * all-member; the result may still be null.
     */
    private static MyMember findContractMember(PivotCell cell) {
        MyMember contractMember = cell.getMember(Dimension.CONTRACTS.getDimensionName());
        if (contractMember == null || contractMember.isAllMember()) {
            contractMember = cell.getMember(Dimension.DESCRIPTION.getDimensionName());
        }
        return contractMember;
    }


    /**
     * Check if there are any combos within the given list of members.
     */
    public static boolean anyComboMember(RiskNavConstants.TabCategory category, List<MyMember> members) {
        // Short-circuits to false for categories without combo positions, unlike isComboRow, which
        // does not check the category flag.
        return category.isComboPositionSupported() && members.stream().anyMatch(member -> matchesComboRow(category, member));
    }

    /**
     * Check if given member is within combo range.
     */
    public static boolean isWithinComboDepth(RiskNavConstants.TabCategory category, MyMember member) {
        if (member == null) return false; // sanity check

        int depth = member.getDepth();

        // tabel for PnL and Margin Notes is diffrent
        var comboDeph = category == RiskNavConstants.TabCategory.PnL
                || category == RiskNavConstants.TabCategory.MarginNotes ? 4 //
                : 2;

        // Example: a depth 3 member is within range for PnL (limit 4) but not for other tabs
        // (limit 2).
        return depth <= comboDeph;
    }

    /**
     * Check if given member is a combo row, either on the contracts or on the description level.
     */
    public static boolean isComboRow(RiskNavConstants.TabCategory category, MyMember member) {
        if (member == null) return false; // sanity check

        String schema = member.getDimension().getSchemaName();
        if (Dimension.CONTRACTS.getSchemaName().equals(schema)) {
            // combo leg
            int depth = member.getDepth();
            // Only the exact combo depth matches, so members above or below it return false.
            int scanDepth = category == RiskNavConstants.TabCategory.PnL
                    || category == RiskNavConstants.TabCategory.MarginNotes ? 4 : 2;
            return depth == scanDepth;
        } else if (Dimension.DESCRIPTION.getSchemaName().equals(schema)) {
            // combo master level
            int childDepth = member.getDepth();
            return childDepth == 1;
        } else {
            return false;
        }
    }

    /**
     * Get combo name for the contract or description member of the given cell, or null if the category does not
     * support combos.
     */
    public static String getComboLabel(RiskNavConstants.TabCategory category, PivotCell cell) {
        if (!category.isComboPositionSupported()) return null;
        return getComboName(category, findContractMember(cell));
    }

    /**
     * Find any combo name among the given members.
     */
    public static String findComboLabel(RiskNavConstants.TabCategory category, List<MyMember> list) {
        // Returns one non-null combo name from the list, or null when the list is empty or no
        // member resolves to a name.
        return list.stream().map(member -> toComboName(category, member)).filter(Objects::nonNull)
                .findAny().orElse(null);
    }

    private static String toComboName(RiskNavConstants.TabCategory category, MyMember member) {
        return getComboName(category, member);
    }

    private static boolean matchesComboRow(RiskNavConstants.TabCategory category, MyMember member) {
        return isComboRow(category, member);
    }

    public static boolean isContractOrDescription(String schema) {
        return Dimension.CONTRACTS.getSchemaName().equals(schema) || Dimension.DESCRIPTION.getSchemaName().equals(schema);
    }

    /**
     * Get combo name for the contract/combo member based on the hierarchy depth.
     */
    public static String getComboName(RiskNavConstants.TabCategory category, MyMember member) {
        if (!category.isComboPositionSupported()) return null;
        if (member == null) return null;

        String schema = member.getDimension().getSchemaName();

        // note: contract and description need to check depth
        int depth = 0;
        if (Dimension.CONTRACTS.getSchemaName().equals(schema)) {
            depth = category == RiskNavConstants.TabCategory.PnL
                    || category == RiskNavConstants.TabCategory.MarginNotes ? 4 : 2;
        } else if (Dimension.DESCRIPTION.getSchemaName().equals(schema)) {
            depth = 1;
        }

        // Schemas other than contracts and description keep depth 0 and return null, as do members
        // shallower than the combo level.
        if (depth <= 0 || member.getDepth() < depth) {
            return null;
        }

        // find combo parent
        MyMember m = member;
        // Climbs parents to the combo level; for example, a PnL contract at depth 6 goes up two
        // parents to its depth 4 ancestor, whose name is returned.
        while (m.getDepth() > depth) {
            m = m.getParent();
        }
        return m.isNullMember() ? null : m.getName();

    }

    public static boolean hasComboName(RiskNavConstants.TabCategory category, MyMember member) {
        // Null-safe wrapper; getComboName itself would fail on a null category.
        return category != null && member != null && getComboName(category, member) != null;
    }

    public static double computeLegRatio(ComboKeyITF parent, ContractID id, double val) {
        Double ratio = parent.getLegRealRatios().get(id);
        // A missing or zero ratio yields NaN instead of dividing; for example, val 10 with ratio 2
        // gives 5.
        return ratio == null || ratio == 0
                ? Double.NaN
                : val / ratio;
    }

    public static ComboKeyITF findComboKey(String comboName) {
        ComboKeyITF combo = null;
        // Warns only when a host exists but has no key for the name; a null name or null host
        // falls through silently.
        if (comboName != null) {
            RiskNavHost host = Messages.getHost();
            if (host != null) {
                combo = host.getComboKey(comboName);
                if (combo == null) {
                    LogWriter.Warn(ComboUtil.class, "Missing combo key!", comboName);
                }
            }
        }
        // Substitutes ComboKeyITF.NULL for a missing key instead of returning null.
        return combo == null ? ComboKeyITF.NULL : combo;
    }
}
