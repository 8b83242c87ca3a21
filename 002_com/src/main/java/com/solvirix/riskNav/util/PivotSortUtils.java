package com.solvirix.riskNav.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.AxisTableModel;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.pivot.util.MemberRegistry;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Helpers of the report's popup menu and keys on the pivot grid: the positions of the selected
 * rows, the opening and closing of row members, the value or percentage form of a column and the
 * drill-through to another report.
 */
public class PivotSortUtils {

	private PivotSortUtils() {
	}

	/**
	 * The positions of the selected rows (none when no row is selected), each once: the combo of
	 * the row's contract member under the account, clearing and model the row shows. Rows without a
	 * valid contract are left out; the positions stand the same on every tab.
	 */
	public static List<ComboTuple> getSelectedPositions(TabCategory tab, PivotTable table) {
		final List<ComboTuple> positions = new ArrayList<ComboTuple>();
		for (int row : table.getMainTable().getSelectedRows()) {
			final List<MyMember> contracts = table.getRowMembers(RiskNavConstants.contractsDimensionName, false, row);
			// Only the first contract member is read; a row without one starts with no combo.
			ComboConID combo = contracts.isEmpty() ? null : MemberKeys.getComboConId(contracts.get(0));
			// Only a row counting exactly one contract may take its combo from the ConId measure;
			// the first ConId listed names the position.
			if ((combo == null || !ContractID.isValidConId(combo.getConid())) && isSinglePosition(table, row)) {
				final List<ContractID> conIds = Messages.conIdsFromMeasures(table.getRowMeasureValues("[Measures].[ConId]", false, row));
				combo = conIds == null ? null : ComboConID.of(conIds.get(0));
			}
			if (combo == null || !ContractID.isValidConId(combo.getConid())) {
				continue;
			}
			// Levels that are absent or at their All member give null names in the scope.
			final AccountScope account = AccountScope.fromNames(nameAt(table, RiskNavConstants.accountLevel, row),
					nameAt(table, RiskNavConstants.clearingLevel, row), nameAt(table, RiskNavConstants.modelLevel, row));
			final ComboTuple position = new ComboTuple(account, combo);
			// ComboTuple equality keeps each position once, in the order its first row was
			// selected, even when several rows show it.
			if (!positions.contains(position)) {
				positions.add(position);
			}
		}
		return positions;
	}

	/**
	 * A row without a contract member stands for one position when it counts one contract (its ConId is then the position's).
	 * A report whose query leaves the count out (the real portfolio's, see Profile's measure list) asks the grid's query again
	 * for the count alone and reads the row's; one whose slicer holds a measure (the Risk Matrix's) cannot take the count beside it.
	 */
	private static boolean isSinglePosition(PivotTable table, int row) {
		final String count = "[Measures].[CanDrillThroughHack]";
		List<Object> counts = table.getRowMeasureValues(count, false, row);
		final String mdx = table.getResult() == null ? null : table.getResult().getMdx();
		// The count is queried again only when the model lacks the measure, the query has a column
		// axis and no measure sits in its WHERE clause.
		if (table.getModel().getMeasureIndex(count) < 0 && mdx != null && mdx.contains(" ON COLUMNS")
				&& !mdx.matches("(?s).*\\sWHERE\\s.*\\[Measures\\].*")) {
			final List<MyMember> members = new ArrayList<MyMember>();
			for (int c = 0; c < table.getModel().getHeaderColumnCount(); c++) {
				members.add(table.getModel().getMemberAt(row, c));
			}
			// The columns before " ON COLUMNS" are swapped for the count alone, e.g. "SELECT {A,
			// B} ON COLUMNS, R ON ROWS FROM C" becomes "SELECT {[Measures].[CanDrillThroughHack]}
			// ON COLUMNS, R ON ROWS FROM C".
			final MyResult r = table.getPivotConnection().execute("SELECT {" + count + "}" + mdx.substring(mdx.indexOf(" ON COLUMNS")));
			for (int p = 0; r != null && r.getRowAxis() != null && p < r.getRowCount(); p++) {
				// A result row matches when its members equal the grid row's header members in
				// order; the last match wins.
				if (r.getRowAxis().getPositions().get(p).getMembers().equals(members)) {
					counts = Collections.singletonList(r.getCell(0, p).getValue());
				}
			}
		}
		// Only a numeric count of exactly 1 marks a single position; no value or a non-number
		// counts as not single.
		return !counts.isEmpty() && counts.get(0) instanceof Number && ((Number) counts.get(0)).intValue() == 1;
	}

	private static String nameAt(PivotTable table, String dimension, int row) {
		final List<MyMember> members = table.getRowMembers(dimension, false, row);
		return members.isEmpty() || members.get(0).isAllMember() ? null : members.get(0).getName();
	}

	/** Opens the row's member in the column. */
	public static void expandRow(PivotTable table, int row, int column) {
		table.getModel().getAxisModel().expand(row, column);
	}

	/**
	 * A negative state closes the row's member in the column; a positive one closes it and every member
	 * below it, so that it opens again with its children closed (on a member not opened, such as a position's
	 * row, the member above that holds it).
	 */
	public static void setExpansion(int state, PivotTable table, int row, int column) {
		final PivotModel model = table.getModel();
		final AxisTableModel axis = model.getAxisModel();
		MyMember member = model.getMemberAt(row, column);
		// With a positive state, rows above are searched while the current row is not opened; each
		// strictly higher member holding it becomes the member and row to close.
		for (int r = row - 1; state > 0 && member != null && r >= 0 && axis.getMemberState(row, column) != AxisModelIf.MS.OPENED; r--) {
			final MyMember above = model.getMemberAt(r, column);
			if (above != null && !member.equals(above) && member.isChildOrEqualTo(above)) {
				member = above;
				row = r;
			}
		}
		int last = row;
		// The range ends before the first row whose member is null or does not fall under the
		// member.
		while (state > 0 && member != null && last + 1 < model.getRowCount() && model.getMemberAt(last + 1, column) != null
				&& model.getMemberAt(last + 1, column).isChildOrEqualTo(member)) {
			last++;
		}
		// closing a member hides the rows below it only, so the rows are closed from the last one up
		for (int r = last; r >= row; r--) {
			// A positive state closes every header column from the rightmost back to the column; a
			// negative one closes the column alone.
			for (int c = state > 0 ? model.getHeaderColumnCount() - 1 : column; c >= column; c--) {
				axis.collapse(r, c);
			}
		}
	}

	/** Opens the row's member in the column and every member below it. */
	public static void expandAllRows(PivotTable table, int row, int column) {
		final PivotModel model = table.getModel();
		final AxisTableModel axis = model.getAxisModel();
		final MyMember member = model.getMemberAt(row, column);
		// an opened member may show closed children: the rows below are gone through again until none is closed
		for (boolean opened = true; opened;) {
			opened = false;
			for (int r = row; r < model.getRowCount() && member != null && model.getMemberAt(r, column) != null
					&& model.getMemberAt(r, column).isChildOrEqualTo(member); r++) {
				// Every header column from the given one rightwards is opened, not just the given
				// column.
				for (int c = column; c < model.getHeaderColumnCount(); c++) {
					if (axis.getMemberState(r, c) == AxisModelIf.MS.CLOSED) {
						axis.expand(r, c);
						opened = true;
					}
				}
			}
		}
	}

	/** Shows the measure's column in its percentage form, or in its value form, in place of the other. */
	public static void setDisplayPercentage(OlapModel model, RiskMeasure measure, boolean percentage) {
		// Goes on only for an editable measure shown in the other form: value form with a
		// percentage asked, or percentage form with the value asked.
		if (!MeasureRegistry.isEditable(measure) || MeasureRegistry.isValueDisplay(measure) != percentage) {
			return;
		}
		final RiskMeasure twin = displayTwin(measure);
		final Report report = model.getReport();
		if (!report.isMeasureAllowed(twin)) {
			return;
		}
		// The twin is enabled and moved in front of the measure before the measure is disabled, so
		// it takes the measure's place among the columns.
		report.setMeasureEnabled(twin, true);
		report.moveMeasuresInFrontOf(measure, Collections.singleton(twin));
		report.setMeasureEnabled(measure, false);
		model.reload();
	}

	/** The other form of a value/percentage pair: "Perc" added to or taken from its name before the Short/Long side. */
	private static RiskMeasure displayTwin(RiskMeasure measure) {
		final String name = measure.name();
		final String side = name.endsWith("Short") ? "Short" : name.endsWith("Long") ? "Long" : "";
		final String core = name.substring(0, name.length() - side.length());
		// E.g. "XShort" gives "XPercShort" and "XPercLong" gives "XLong"; valueOf throws when the
		// name built is no constant.
		return RiskMeasure.valueOf(core.endsWith("Perc") ? core.substring(0, core.length() - 4) + side : core + "Perc" + side);
	}

	/** Opens the report of the key for the scenario and underlying of the grid's cell (on the equity tab). */
	public static void drillThrough(OlapModel model, int row, int column, String reportKey) {
		final ScenarioDrillThrough helper = model.getEquityTab().getEquityHelper();
		final ReportId reportId = ReportId.byReportKey(reportKey);
		// Nothing opens without an equity helper or when the key names no report.
		if (helper != null && reportId != null) {
			helper.drillThrough(new MemberRegistry(model.getPivotTable().getModel(), row, column), reportId);
		}
	}
}
