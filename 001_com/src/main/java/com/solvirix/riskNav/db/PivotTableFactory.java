/*
 * Builds and configures the pivot table that shows a portfolio's equity risk data. createTable
 * opens the OLAP connection and then calls configureTable. That method sets colors, labels,
 * hierarchies, raw-measure pairs and the ConId editor, plus measure classes and styles that depend
 * on run mode. configureRenderers then installs member and cell renderers chosen by sync mode and
 * two flags. It also adds the updaters, the alarm color provider and the column menu actions, each
 * bound to the portfolio. Both modes are read from Portfolio's static getters while the table is
 * built, so the result reflects the modes at that moment.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.olap.ColumnMenuActions;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.MeasureUpdater;
import com.solvirix.riskNav.db.rdbms.ContractTable;
import com.solvirix.riskNav.db.rdbms.EquityRiskTable;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.util.AggregationParser;
import com.solvirix.riskNav.util.AxisModelUpdater;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.ContractMemberRenderer;
import com.solvirix.riskNav.view.ContractMemberRenderer2;
import com.solvirix.riskNav.view.PerpetualMemberRenderer;
import com.solvirix.riskNav.view.RiskNavMemberRenderer;
import com.solvirix.riskNav.view.color.RiskNavCellPainter;

import java.awt.Color;
import java.io.File;

import javax.swing.UIManager;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

/**
 * Static helpers only; the class holds no state.
 */
public class PivotTableFactory {

	/**
	 * includeTrades is used only inside the run-mode and sync-mode checks of the two helpers, so
	 * its effect depends on those modes.
	 */
	public static PivotTable createTable(String databaseUrl, boolean includeTrades, Portfolio context) {
		// The connection always uses the equity risk and contract tables and the Equity tab
		// category; only the URL varies, and it also becomes the table's name.
		PivotTable t = new PivotTable(
				RiskDatabase.createOlapConnection(
						databaseUrl,
						EquityRiskTable.RISK_TABLE,
						ContractTable.equityTable,
						RiskNavConstants.TabCategory.Equity));
		t.setName(databaseUrl);
		// Table-wide settings come first, then the renderers and updaters that hold the portfolio.
		configureTable(includeTrades, t);
		configureRenderers(t, includeTrades, context);
		return t;
	}

	/**
	 * Applies colors, labels and measure settings to the {@link PivotTable}.
	 * 
	 * @param includeTrades whether the trade measures are added
	 * @param t {@link PivotTable} to be configured
	 */
	private static void configureTable(boolean includeTrades, PivotTable t) {
		// Portfolio members are split into levels at the platform's file separator character, for
		// example '/' on Unix-like systems and '\' on Windows.
		t.setLevelSeparator("[Portfolio]", File.separatorChar);
		t.setCellBackground(RiskNavConstants.CELL_BACKGROUND);
		t.setHeaderBackground(RiskNavConstants.HEADER_BACKGROUND);
		t.setGridColor(RiskNavConstants.GRID_COLOR);
		t.setSelectionColor(RiskNavConstants.SELECTION_COLOR);
		t.setRowColors(RiskNavConstants.ROW_COLORS);
		t.setRowHierarchies(new String[]{"[Portfolio]"});
		// ConId is hidden as a measure yet still gets the text field editor registered below.
		t.setHiddenMeasures(new String[]{"[Measures].[ConId]"});
		RiskNavLanguage bundle = RiskNavLanguage.getInstance();
		// The designer title is read from the language bundle under the RiskNav.ReportDesigner
		// key.
		String val = bundle.getString("RiskNav.ReportDesigner");
		t.setDesignerTitle(val);
		// The highlight uses the same color that is registered below under the name matrixViolet.
		t.setHighlightColor(RiskNavConstants.MATRIX_VIOLET);
		// named matrix colors
		t.setNamedColor("matrixGreen", RiskNavConstants.MATRIX_GREEN);
		t.setNamedColor("matrixRed", RiskNavConstants.MATRIX_RED);
		t.setNamedColor("matrixViolet", RiskNavConstants.MATRIX_VIOLET);
		// Run mode is read once and decides below whether trade measure classes, key measure
		// styles and the panel background are applied.
		int c = Portfolio.getRunMode();
		// Portfolio and Risk Scenario are both added as fixed hierarchies.
		t.addFixedHierarchy("[Portfolio]");
		t.addFixedHierarchy("[Risk Scenario]");
		// Both list dimensions are passed by their schema names, not by enum constants.
		t.setListDimension(Dimension.DESCRIPTION.getSchemaName(), true);
		t.setListDimension(Dimension.CONTRACTS.getSchemaName(), true);
		// set static member labels
		t.setStaticMemberLabel("[Expiry]", Messages.localize("Spot"));
		// Strike and Right get empty labels, whereas Expiry shows the localized word Spot.
		t.setStaticMemberLabel("[Strike]", "");
		t.setStaticMemberLabel("[Right]", "");
		t.setMeasureHeaders(true);
		// Each measure on the left is paired with the raw measure on the right, for example Price
		// with Price Numeric; all names are given in full bracketed form.
		t.setRawMeasure("[Measures].[VARHolder]", "[Measures].[VARHolder RAW]");
		t.setRawMeasure("[Measures].[Price]", "[Measures].[Price Numeric]");
		t.setRawMeasure("[Measures].[UnderPrice]", "[Measures].[UnderPrice RAW]");
		t.setRawMeasure("[Measures].[PriceChange]", "[Measures].[PriceChange Numeric]");
		t.setRawMeasure("[Measures].[PriceChangePerc]", "[Measures].[PriceChange Perc Numeric]");
		t.setRawMeasure("[Measures].[Size]", "[Measures].[Size RAW]");
		// plain text field editor for the ConId measure
		t.getCellRegistry().registerEditor("[Measures].[ConId]", new MeasureCellEditor());
		// populate aggregations.
		t.setAggregations(AggregationParser.getAggregations());
		// Hedge is mapped to ContractCellRenderer in every run mode, but configureRenderers
		// installs the default renderer for that class only when sync mode is non-zero.
		t.setMeasureClass("[Measures].[Hedge]", ContractCellRenderer.class);
		// Outside run mode 0, none of the settings in this block are applied: no trade measure
		// classes, no key styles and no panel background.
		if (c == 0) {
			// Enabled and Trade get their renderer classes only when trades are included as well
			// as run mode being 0.
			if (includeTrades) {
				// measures rendered by custom cell renderers
				t.setMeasureClass("[Measures].[Enabled]", EnabledCellRenderer.class);
				t.setMeasureClass("[Measures].[Trade]", TradeCellRenderer.class);
			}
			// Every measure listed gets the same KEY_MEASURE_STYLE; most appear together with a
			// Handling NaN twin, and each twin is listed separately.
			t.setMeasureStyle("[Measures].[PnL Conv Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[PnL Conv]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[PnL Total Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[PnL Total]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[PnL Day Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[PnL Day]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Beta]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Beta Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Average Beta]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Average Beta Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Beta Weighted Delta]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Beta Weighted Delta Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaPerContract]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Short]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Short Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Long]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Long Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Perc]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Perc Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Perc Short]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Perc Short Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Perc Long]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDollar Perc Long Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDelta]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDelta Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Short]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Short Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Long]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Long Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Perc]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Perc Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Perc Short]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Perc Short Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Perc Long]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[BetaDeltaDollars Perc Long Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Weight]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[Weight Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[PnLPerc]", RiskNavConstants.KEY_MEASURE_STYLE);
			t.setMeasureStyle("[Measures].[PnLPerc Handling NaN]", RiskNavConstants.KEY_MEASURE_STYLE);
			// The color comes from the current Swing look and feel under Panel.background, so the
			// table matches ordinary panels; UIManager returns null for an undefined key.
			Color color = UIManager.getColor("Panel.background");
			t.setBackground(color);
		}
	}

	/**
	 * Registers {@link ContractMemberRenderer} and the other member and cell
	 * renderers of the table.
	 * 
	 * @param t {@link PivotTable} to be configured
	 * @param includeTrades whether the trade renderers are registered
	 * @param context associated portfolio
	 */
	private static void configureRenderers(PivotTable t, boolean includeTrades, Portfolio context) {
		// The painter and most renderers below receive the portfolio, so they work from that
		// portfolio's data.
		t.setCellPainter(new RiskNavCellPainter(context));
		t.getCellRegistry().registerRenderer("[Underlying]", new ContractMemberRenderer(context));
		int generalCondition = Portfolio.getSyncMode();
		// Underlying and Primary each get their own ContractMemberRenderer instance.
		t.getCellRegistry().registerRenderer("[Primary]", new ContractMemberRenderer(context));
		t.getCellRegistry().registerRenderer(RiskNavConstants.SCENARIO_HIERARCHY, new RiskNavMemberRenderer(context));
		t.getCellRegistry().registerRenderer("[Maturity]", new PerpetualMemberRenderer());
		// This flag is read up front; it prevents the bond renderers and, in sync mode 0, decides
		// whether the trade renderers are installed.
		boolean generalOtherCondition = Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().isIBIS();
		// Any non-zero sync mode installs ContractCellRenderer and the bond renderers (the latter
		// unless isIBIS is true).
		if (generalCondition != 0) {
			if (!generalOtherCondition) {
				t.getCellRegistry().registerRenderer("[BondContract]", new ContractMemberRenderer2(context));
				t.getCellRegistry().registerRenderer("[BondContractWithType]", new ContractMemberRenderer2(context));
			}
			t.getTable().setDefaultRenderer(ContractCellRenderer.class, new ContractCellRenderer(context));
			if (generalCondition == 0) {
				return;
			}
			// From here on, in non-zero sync mode, the trade renderers depend on includeTrades
			// instead of the isIBIS flag.
			generalOtherCondition = includeTrades;
		}
		// Worked cases: sync mode 0 with isIBIS true installs both renderers even if includeTrades
		// is false; sync mode 2 with includeTrades false installs neither.
		if (generalOtherCondition) {
			t.getTable().setDefaultRenderer(EnabledCellRenderer.class, new EnabledCellRenderer(context));
			t.getTable().setDefaultRenderer(TradeCellRenderer.class, new TradeCellRenderer(context));
		}
		// measure updates and modifiers
		t.addMeasureUpdater(new MeasureUpdater(context));
		// The updaters, the alarm color provider and the column menu actions are added in every
		// mode.
		t.addAxisModelUpdater(new AxisModelUpdater(context));
		t.addColorProvider(new AlarmColorProvider(context));
		t.addColumnMenuActions(new ColumnMenuActions(context));
	}

}
