/*
 * Sets the colors, font and markers of each pivot-table cell before it is drawn. Base colors
 * depend on the inChange flag. Rows with an opened axis level are bolded, and cells outside
 * inChange are shaded and recolored by column name and frozen-price state. For a filtered Profile
 * or an AggregateReport, the row's single ConId value drives contract decoration and alarm colors.
 * Every path through paintCell ends in paintOverlay, so subclass styling is applied on top.
 */
package com.solvirix.riskNav.view.color;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModel;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.view.CellPainter;
import com.solvirix.pivot.view.CellRenderer;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.DataManager;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.alarm.AlarmKey;
import com.solvirix.riskNav.model.alarm.AlarmLevel;
import com.solvirix.riskNav.model.olap.AggregateReport;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportHolder;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.RiskMeasureLookup;
import com.solvirix.riskNav.util.ComboUtils;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.FrozenPriceState;

import java.awt.Color;
import java.util.List;

public class RiskNavCellPainter extends BaseCellStyler implements CellRenderer {

	public static final Color LIGHT_GRAY = new Color(0xd2, 0xd2, 0xd2);
	public static final Color TEXT_BLACK = Color.BLACK;
	public static final Color FROZEN_BACKGROUND = RiskNavConstants.offWhiteColor;
	public static final Color FROZEN_TEXT = Color.BLACK;

	public RiskNavCellPainter(DataManager dataManager) {
		super(dataManager);
	}

	public int getIndent() {
		return 0;
	}

	@Override
	public void paintCell(int rowIndex, int columnIndex, boolean inChange, CellPainter painter) {
		prepareStyles();

		if (inChange) {
			painter.setBackground(LIGHT_GRAY);
			painter.setForeground(TEXT_BLACK);
		}
		else {
			painter.setBackground(FROZEN_BACKGROUND);
			painter.setForeground(FROZEN_TEXT);
		}

		PivotTable trListener = getPivotTable();
		PivotModel model = trListener.getModel();

		FrozenPriceState frozen = Messages.getFrozenPriceState(getPivotTable(), rowIndex);

		// bold the row if any of its header levels is expanded
		boolean trStrategyHeader = false;
		AxisModel rowMod = model.getRowAxis();

		// The number of levels scanned depends on inChange: with inChange and columnIndex 2,
		// levels 0, 1 and 2 are checked, and without it every row-header column is checked.
		int totalColLevels = inChange ? columnIndex + 1 : trListener.getRowHeader().getColumnCount();

		for (int i = 0 ; i < totalColLevels ; i++) {
			Object obj = rowMod.getState(rowIndex, i);
			if (obj == AxisModelIf.MS.OPENED) {
				trStrategyHeader = true;
				break;
			}
		}

		if(trStrategyHeader)
			painter.setFont(FontMgr.FontType.BASE_BOLD.getFont());

		// This shading applies only outside inChange, where the background was just set to
		// FROZEN_BACKGROUND.
		if(!inChange) {
			Color color = painter.getBackground();
			String test = trListener.getMainTable().getColumnName(columnIndex);
			boolean trRegular = (test.indexOf(OsaType.Regular.getPrefix()) > -1);
			// darken columns of regular positions
			if (trRegular)
				color = new Color(color.getRed() - 51, color.getGreen() - 51, color.getBlue() - 51);
			painter.setBackground(color);
			// Only FROZEN and MIXED recolor the text, rose when Messages.canSnap allows it and
			// periwinkle otherwise; any other state keeps FROZEN_TEXT.
			if(frozen == FrozenPriceState.FROZEN || frozen == FrozenPriceState.MIXED) {
				boolean canSnap = Messages.canSnap(trListener, rowIndex);
				if (canSnap) {
					painter.setForeground(RiskNavConstants.roseColor);
				}
				else {
					painter.setForeground(RiskNavConstants.periwinkleColor);
				}
			}
		}
		DataManager dataManager = this.dataManager;
		// Any missing link in this chain leaves selection null, which is neither a Profile nor an
		// AggregateReport, so only the overlay is painted.
		RiskNavContext context = dataManager == null ? null : dataManager.getContext();
		ReportHolder model2 = context == null ? null : context.getReportHolder();
		Report selection = model2 == null ? null : model2.getReport();

		// only filtered profiles and aggregate reports carry contract ids per row
		boolean trAggregated = (selection instanceof Profile && Profile.hasAnyFilter((Profile)selection))
				|| selection instanceof AggregateReport;
		if (!trAggregated) {
			paintOverlay(rowIndex, columnIndex, inChange, painter);
			return;
		}
		int maxCols = getRowDepth();
		// The ConId lookup starts one column past the row depth: a depth of 2 gives offset 3, and
		// a negative depth gives 0.
		int colOffset = (maxCols < 0) ? 0 : maxCols + 1;
		List aggMsr = model.getCells("[Measures].[ConId]", new int[]{ rowIndex }, colOffset, true);

		if (aggMsr != null) {
			// Anything other than exactly one ConId cell skips all contract styling. A null list
			// falls through to the final paintOverlay instead.
			if (aggMsr.size() != 1) {
				paintOverlay(rowIndex, columnIndex, inChange, painter);
				return;
			}
			Object trVal = ((MyCell) aggMsr.get(0)).getValue();
			if (trVal != null) {
				// The cell value must be numeric, and only positive ids go on to decoration and
				// alarm lookup.
				int trConid = ((Number)trVal).intValue();

				if (trConid > 0) {
					ContractID trCon = new ContractID(trConid);
					// Contract decoration is drawn only in the description column and only with
					// inChange.
					if (inChange && columnIndex == getColumnIndex(Dimension.DESCRIPTION.getDimensionName())) {
						decorateContract(painter, trCon);
					}
					AlarmKey trKey = AlarmKey.forContext(this.dataManager, trListener, rowIndex);

					// look up an alarm level for the row's contract combination
					List trCupsLogs = model.getMembers(columnIndex, new int[]{ rowIndex }, false);
					// The alarm key is the contract plus legs built from the row's members in this
					// column.
					ComboConID comboID = ComboConID.of(trCon, ComboUtils.toLegs(this.dataManager.getContracts(), trCupsLogs));
					AlarmLevel trLevel = getAlarmManager().getAlarms(trKey).getLevel(comboID);

					// With inChange, any alarm level turns the text and marker red. Outside it, a
					// cell is highlighted only when the level matches the measure named in its
					// column header.
					if (trLevel != null && inChange) {
						painter.setForeground(RiskNavConstants.redColor);
						painter.setMarkerColor(RiskNavConstants.redColor);
					}
					else if (trLevel != null) {
						// The metric name is read from the bottom row of the column header for
						// this column.
						int lastRow = trListener.getColumnHeader().getRowCount() - 1;
						Object metricName = trListener.getColumnHeader().getValueAt(lastRow, columnIndex);
						if (metricName != null) {
							RiskMeasure rm = RiskMeasure.getRiskMeasure(metricName.toString());
							if (rm != null && trLevel.matches(rm)) {
								painter.setBackground(RiskNavConstants.salmonColor);
								painter.setAccentColor(RiskNavConstants.peachColor);
							}
						}
					}
				}
			}
		}

		paintOverlay(rowIndex, columnIndex, inChange, painter);
	}

	// hook for subclasses, called after the base styling has been applied
	protected void paintOverlay(int r, int c, boolean s, CellPainter p) { }

	@Override
	protected boolean isCellEnabled(int rowIndex, int colIndex) {
		// Only Delta and SimulatedNPV columns depend on isRowEnabled. Columns with other measures,
		// or with no mapped measure, stay enabled.
		RiskMeasure rm = RiskMeasureLookup.measureForColumn(getPivotTable(), colIndex);
		boolean canChange = true;
		if (rm != null) {
			switch (rm) {
				case Delta:
				case SimulatedNPV:
					canChange = isRowEnabled(rowIndex);
					break;
			}
		}
		return canChange;
	}

	@Override
	protected boolean isSelectable() { return true; }
}
