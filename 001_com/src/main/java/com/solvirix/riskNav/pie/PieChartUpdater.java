/*
 * Keeps a pie chart in step with the report's pivot table. Table changes call refreshChart, which
 * handles Profile reports. For those, buildSlices walks the row axis, converts each row's size and
 * P&L into the portfolio base currency, and passes the resulting PieSlice list to the chart's pie
 * state. Rows are matched between the two views by the string from rowKey. A table selection
 * reaches the pie state through valueChanged, and a pie selection comes back through selectRow,
 * which selects and scrolls to the table row. setListening attaches or detaches the table-side
 * listeners.
 */
package com.solvirix.riskNav.pie;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf.MS;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.model.RowAxisModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.MemberRendererIf;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.MemberContracts;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class PieChartUpdater implements TableModelListener, PieListener, ListSelectionListener {

	/**
	 * Created once in the constructor; its pie state receives setSlices and select calls and,
	 * through the PieListener registration, calls back into selectRow.
	 */
	private PieChartPanel chart = null;
	private OlapModel report = null;

	/**
	 * Only the pie-state listener is registered here; the table model and selection listeners are
	 * added later by setListening(true).
	 */
	public PieChartUpdater(OlapModel report) {
		this.chart      = new PieChartPanel(report);
		this.chart.getPieState().addListener(this);
		this.report = report;
	}
	/**
	 * @return the pie chart panel
	 */
	public PieChartPanel getChart() {
		return chart;
	}
	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(TableModelEvent)
	 */
	@Override
	public void tableChanged(TableModelEvent arg0) {
		// Every table model change rebuilds the whole slice list from scratch; nothing is updated
		// incrementally.
		refreshChart();
	}

	/**
	 * The pie state is refreshed before anything is checked, so it is refreshed even for
	 * non-Profile reports, which then get no new slices.
	 */
	private void refreshChart() {
		chart.getPieState().refresh();
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		PivotModel pivotModel = this.report.getPivotTable().getModel();
		MemberRendererIf mri = pivotModel.getMemberRenderer(RiskNavConstants.contractsDimensionName);
		RowAxisModel mds = pivotModel.getRowAxisModel();
		
		ArrayList<PieSlice> dataSet = new ArrayList<PieSlice>();
		
		Report reportType	= this.report.getReport();
		if (reportType instanceof Profile ){
			Portfolio portfolio	= this.report.getPortfolio();
			if (flags != null || portfolio != null){

				// The conversion map supplies one rate per position currency; without it the
				// failure is logged and no slices are built.
				Map<Currency, Double> convMap = portfolio.getConversionMap();
				if (flags != null || convMap != null){
					Currency baseCcy = portfolio.getBaseCurrency();
					buildSlices(baseCcy, convMap, pivotModel, mri, mds, dataSet, (Profile)reportType);
				} else LogWriter.Error(this, new Object[]{"Can't populate pie chart due to missing conversion map!"});
			}
		}
	}

	private void buildSlices(Currency baseCcy, Map<Currency, Double> convMap, PivotModel pivotModel,
			MemberRendererIf mri, RowAxisModel mds, List<PieSlice> dataSet, Profile profile) {
		// Each index is -1 when the pivot lacks that dimension; a missing account or clearing
		// dimension is treated as LEAF below, so it never filters rows out.
		int rowDim = pivotModel.getDimensionIndex(RiskNavConstants.contractsDimensionName);
		int accountDim = pivotModel.getDimensionIndex("[Account]");
		int clearingDim = pivotModel.getDimensionIndex("[Clearing]");
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		boolean isBasic = this.report.getPortfolio().getSettings().useBasicMeasures();
		// The risk column's measure name depends on the profile's chosen risk measure and on
		// whether the portfolio uses basic measures; size and P&L always use the DeltaDollars and
		// PnL measures.
		int riskCol = pivotModel.getMeasureIndex(RiskNavConstants.getGreekAggregationMeasure(profile.getRiskMeasure().getKey(), isBasic));
		int sizeCol = pivotModel.getMeasureIndex(RiskMeasure.DeltaDollars.getBasicOlapMeasure(isBasic));
		int pnlCol = pivotModel.getMeasureIndex(RiskMeasure.PnL.getBasicOlapMeasure(isBasic));
		// Without a risk column, or on the null-flag path a size or P&L column, the method returns
		// before setSlices, so the pie state gets no new slice list.
		if (riskCol <= -1) return;
		if (flags == null && (sizeCol <= -1 || pnlCol <= -1)) return;
		boolean totalRowHidden = this.report.isTotalRowHidden();
		// On the null-flag path a visible total row is taken to be the last row and is left out;
		// for example, 6 rows with the total shown give 5 rows to examine.
		int rowCount = flags == null
				? (totalRowHidden ? mds.getRowCount() : mds.getRowCount() - 1)
				: (totalRowHidden ? 1 : 0) - 1;
		for (int n2 = 0; n2 < rowCount; n2++) {
			MyMember member = (MyMember)mds.getValueAt(n2, rowDim);
			MS enclosed = mds.getMemberState(n2, rowDim);
			MS accountEnclosed = accountDim > -1 ? mds.getMemberState(n2, accountDim) : MS.LEAF;
			MS clearingEnclosed = clearingDim > -1 ? mds.getMemberState(n2, clearingDim) : MS.LEAF;
			// only rows that are leaf or collapsed in every dimension become slices
			if ((enclosed != MS.LEAF && enclosed != MS.CLOSED)
					|| (accountEnclosed != MS.LEAF && accountEnclosed != MS.CLOSED)
					|| (clearingEnclosed != MS.LEAF && clearingEnclosed != MS.CLOSED)) {
				continue;
			}
			// The rate comes from the position of the member's symbol contract; when there is no
			// position it is NaN, and the slice's equity and P&L then become NaN.
			double convRate = convertToBase(convMap, member);
			StringBuilder sb = new StringBuilder(mri.renderMemberTextWithoutHtml(member));
			// A level-4 member gets the caption of its topmost ancestor appended after " - ".
			if (member.getLevel() == 4) {
				sb.append(" - ").append(mri.renderMemberTextWithoutHtml(PieChartUpdater.getTopParent(member)));
			}
			// When other dimensions share the row axis, their member captions are appended after "
			// / ". For example, a contract captioned A in a row whose other column holds B gives
			// "A / B".
			if (mds.getColumnCount() > 1) {
				int colCount = mds.getColumnCount();
				for (int level = 0; level < colCount; level++) {
					if (level != rowDim) {
						Object obj = mds.getValueAt(n2, level);
						MyMember value = (MyMember)obj;
						sb.append(" / ").append(value.getCaption());
					}
				}
			}
			// The same key is produced in selectRow and valueChanged, which is how pie slices and
			// table rows find each other.
			String key = this.rowKey(mds, n2);
			MyCell riskMeasure = (MyCell)pivotModel.getValueAt(n2, riskCol);
			MyCell sizeMeasure = (MyCell)pivotModel.getValueAt(n2, sizeCol);
			MyCell pnlMeasure = (MyCell)pivotModel.getValueAt(n2, pnlCol);
			String caption = sb.toString();
			// A row with any missing cell is logged with its caption and key and skipped, so it
			// gets no slice.
			if (riskMeasure == null || sizeMeasure == null || pnlMeasure == null) {
				LogWriter.Warn(this, new Object[]{"Missing measures!", caption, key, riskMeasure, sizeMeasure, pnlMeasure});
				continue;
			}
			// A cell with a null value is given the fixed value 1.2345E-8, so the row still
			// becomes a slice.
			Double risk = riskMeasure.getValue() == null ? Double.valueOf(1.2345E-8) : (Double)riskMeasure.getValue();
			Double size = sizeMeasure.getValue() == null ? Double.valueOf(1.2345E-8) : (Double)sizeMeasure.getValue();
			Double pnl = pnlMeasure.getValue() == null ? Double.valueOf(1.2345E-8) : (Double)pnlMeasure.getValue();
			// Argument order matters. The converted DeltaDollars value goes into PieSlice's
			// equity, converted P&L into pnl, and the unconverted risk value into size. For
			// example, size 1000 at rate 0.5 gives equity 500.
			dataSet.add(new PieSlice(key, caption, size * convRate, pnl * convRate, risk));
		}
		// The base currency travels with the slices, so the chart can label values in the currency
		// they were converted to.
		chart.getPieState().setSlices(baseCcy, dataSet);
	}

	/**
	 * On the null-flag path this returns NaN when no position exists. Otherwise the map's rate for
	 * the position's currency is passed through Doubles.notNull.
	 */
	private double convertToBase(Map<Currency, Double> convMap, MyMember dimMember) {
		double retVal = Double.NaN;
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		ContractID id = MemberContracts.getSymbolContract(dimMember);
		ContractPosition snapshot = AppServices.getInstance().getPosition(id);
		Object rate = snapshot;
		if (flags == null) {
			if (snapshot == null) {
				return retVal;
			}
			rate = convMap.get(snapshot.getCurrency());
		}
		retVal = Doubles.notNull((Double)rate);
		return retVal;
	}
	/**
	 * Listen to changes in the report's pivot table
	 * @param listen whether to attach or detach the listeners
	 */
	public void setListening(boolean listen) {
		// With listen true, both listeners are added and the method returns on the null-flag path.
		// Otherwise both the model and selection listeners are removed from the current pivot
		// table.
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		OlapModel o = this.report;
		PivotTable table = null;
		if (flags != null || o != null) {
			table = o.getPivotTable();
		}
		if (flags != null || table != null) {
			PivotModel model = table.getModel();
			if (model != null) {
				if (listen) {
					model.addTableModelListener(this);
					table.getView().getSelectionModel().addListSelectionListener(this);
					if (flags == null) return;
				}
				model.removeTableModelListener(this);
				table.getView().getSelectionModel().removeListSelectionListener(this);
			}
		}
	}
	/**
	 * @see com.solvirix.riskNav.pie.PieListener#selectRow(java.lang.String)
	 */
	@Override
	public void selectRow(String key) {
		// Scans the rows from the top and selects only the first row whose rowKey equals the key.
		// The table selection is cleared, that single row is selected, and its first cell is
		// scrolled into view. A null or unmatched key leaves the table unchanged.
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		if (key != null) {
			RowAxisModel mds = this.report.getPivotTable().getModel().getRowAxisModel();
			int row = 0;
			int nRows = mds.getRowCount();
			do {
				if (row >= nRows) return;
				String bla = rowKey(mds, row);
				if (flags == null) {
					if (key.equals(bla)) {
						PivotView table = this.report.getPivotTable().getView();
						table.clearSelection();
						table.addRowSelectionInterval(row, row);
						Rectangle cellRect = table.getCellRect(row, 0, true);
						table.scrollRectToVisible(cellRect);
						return;
					}
					++row;
				}
			} while (flags == null);
		}
	}
	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent evt) {
		// selRow first holds only the adjusting state (1 while adjusting), so intermediate
		// selection events are ignored. It is then replaced by the view's selected row, where -1
		// means no selection and is ignored.
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		int selRow = evt.getValueIsAdjusting() ? 1 : 0;
		if (flags == null) {
			if (selRow != 0) {
				return;
			}
			selRow = this.report.getPivotTable().getView().getSelectedRow();
		}
		if (selRow > -1) {
			String bla = rowKey(this.report.getPivotTable().getModel().getRowAxisModel(), selRow);
			String symbolName = null;
			// An empty row key is sent to the pie state as null, which deselects rather than
			// selecting a slice with an empty symbol.
			if (flags != null || bla != null) {
				if (bla.length() != 0) {
					symbolName = bla;
				}
			}
			this.chart.getPieState().select(symbolName);
		}
	}

	/**
	 * Joins the toString of every non-null row-axis value with "@" and drops the final separator.
	 * For example, values A, null and B give "A@B", and a row with all null values gives "".
	 */
	private String rowKey(RowAxisModel mds, int row) {
		StringBuilder bla = new StringBuilder();
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		int c = 0;
		int colCount = mds.getColumnCount();
		while (c < colCount) {
			Object o = mds.getValueAt(row, c);
			if (flags != null) break;
			if (o != null) {
				bla.append(o).append("@");
			}
			++c;
		}
		// drop the trailing separator
		if (flags == null && bla.length() > 0) {
			bla.setLength(bla.length() - 1);
		}
		return bla.toString();
	}
	/**
	 * @param member
	 * @return top parent of the given member
	 */
	private static MyMember getTopParent(MyMember member) {
		// The member must have a parent, because hasParent is called on getParent's result without
		// a null check. The walk then climbs until it reaches a member with no parent.
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		MyMember parent = member.getParent();
		while (parent.hasParent()) {
			MyMember mbr2 = parent.getParent();
			if (flags != null) {
				return mbr2;
			}
			parent = mbr2;
		}
		return parent;
	}
}
