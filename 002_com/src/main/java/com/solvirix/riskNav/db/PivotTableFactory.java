/*
 * Creates the equity pivot table over an OLAP connection to the equity risk and contract tables,
 * then configures it. createPivotTable is the entry point: configureTable first sets layout,
 * colors, sorting, measure classes and measure display. configureRenderers then wires the
 * renderers, colorers and hooks that need the owning Portfolio. Shared static state is one
 * callbacks object and one color map handed to every table, plus sort-arrow icons registered with
 * IconLoader when the class loads. getMemberLabel exposes the member-label rule that
 * MemberKeyBuilder uses for row keys.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.OlapConnection;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.PivotTableCallbacks;
import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.pivot.olap.MyDimension;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.TableNames;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.olap.ColumnMenuActions;
import com.solvirix.riskNav.model.olap.Dimension;
import com.solvirix.riskNav.model.olap.MeasureRefresher;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.SortModelAdapter;
import com.solvirix.riskNav.view.ContractMemberRenderer;
import com.solvirix.riskNav.view.MemberCaptionRenderer;
import com.solvirix.riskNav.view.RiskMemberRenderer;
import com.solvirix.riskNav.view.PerpetualMemberRenderer;
import com.solvirix.riskNav.view.color.CellColorProvider;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.Icon;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

/**
 * Builds and configures the equity pivot table.
 */
public class PivotTableFactory {

	/**
	 * One instance is shared by every table this factory creates; PivotCallbacks declares no
	 * fields.
	 */
	private static final PivotTableCallbacks callbacks = new PivotCallbacks();

	// the common colors for table
	private static final HashMap<String, Color> colorKeys = createColorMap();

	static {
		// Runs at class load, so before any table is built here. It registers RiskNav's 16-pixel
		// arrow icons under the pivot library's sort-arrow resource paths.
		registerIcon("com/solvirix/pivot/icons/sort-current-up.gif", "prob_lab_arrow_up_16x16", 16, 0);
		registerIcon("com/solvirix/pivot/icons/sort-current-down.gif", "prob_lab_arrow_down_16x16", 16, 0);
	}

	/**
	 * trade decides whether the Enabled and Trade measure classes and renderers are set up.
	 * context is handed to every renderer and provider that needs portfolio state.
	 */
	public static PivotTable createPivotTable(String title, boolean trade, Portfolio context) {
		OlapConnection connection = RiskDatabase.createOlapConnection(title, TableNames.Equity.getRiskTable(),
				TableNames.Equity.getContractTable(), TabCategory.Equity);
		// colorKeys carries the AXIS_* keys that configureTable later looks up through getColor.
		PivotTable tableArea = new PivotTable(connection, callbacks, colorKeys);
		tableArea.setName(title);

		// configureTable assigns the Hedge, Enabled and Trade measure cell classes, and
		// configureRenderers then installs default renderers for those same classes.
		configureTable(trade, tableArea);
		configureRenderers(tableArea, trade, context);
		return tableArea;
	}

	/**
	 * Installs the portfolio-aware colorers, member renderers, row key builder, data renderers,
	 * refresher, sort model and column menu. The sentinel and the IBIS flag decide which contract
	 * and trade renderers are added.
	 */
	private static void configureRenderers(PivotTable tableArea, boolean trade, Portfolio context) {
		int[] u = Portfolio.sentinel();
		tableArea.setCellColorer(new CellColorProvider(context));
		tableArea.getCellHandlers().registerRenderer("[Underlying]", new MemberCaptionRenderer(context));
		tableArea.getCellHandlers().registerRenderer("[Primary]", new MemberCaptionRenderer(context));
		tableArea.getCellHandlers().registerRenderer(RiskNavConstants.contractsDimensionName, new RiskMemberRenderer(context));
		tableArea.getCellHandlers().registerRenderer("[Maturity]", new PerpetualMemberRenderer());
		// Row keys join member labels with '@', where each label comes from getMemberLabel.
		tableArea.setRowKeyBuilder(new MemberKeyBuilder());

		// The IBIS flag comes from the IA adapter's query tool adapter; with the sentinel set, it
		// decides only whether the bond contract renderers are registered.
		boolean isIBIS = Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().isIBIS();
		// without the sentinel the trade renderers follow the IBIS flag
		boolean addTradeRenderers = isIBIS;

		// With the sentinel set: non-IBIS setups get the two bond contract renderers, the Hedge
		// renderer is installed, and trade alone decides the trade renderers.
		if (u != null) {
			if (!isIBIS) {
				tableArea.getCellHandlers().registerRenderer("[BondContract]", new ContractMemberRenderer(context));
				tableArea.getCellHandlers().registerRenderer("[BondContractWithType]", new ContractMemberRenderer(context));
			}

			tableArea.getDataTable().setDefaultRenderer(HedgeCellRenderer.class, new HedgeCellRenderer(context));
			// Overrides the IBIS-based default. For example, trade=false on an IBIS setup adds no
			// Enabled or Trade renderer.
			addTradeRenderers = trade;
		}

		// These renderers match the Enabled and Trade measure classes that configureTable assigns
		// only when trade is true.
		if (addTradeRenderers) {
			tableArea.getDataTable().setDefaultRenderer(EnabledRenderer.class, new EnabledRenderer(context));
			tableArea.getDataTable().setDefaultRenderer(TradeRenderer.class, new TradeRenderer(context));
		}

		tableArea.setMeasureRefresher(new MeasureRefresher(context));
		tableArea.setSortModel(new SortModelAdapter(context));
		// Separate from the setCellColorer call above. It returns light salmon for a cell whose
		// measure key has a triggered alarm in the portfolio's category, and null when there is no
		// alarm model or no trigger.
		tableArea.setCellColorProvider(new AlarmColorProvider(context));
		tableArea.setColumnMenu(new ColumnMenuActions(context));
	}

	/**
	 * Applies every setting that needs no Portfolio: path separator, colors, row headers, fixed
	 * dimensions, captions, sort measures, the ConId editor, formats and measure cell classes.
	 * With the sentinel set, it also applies the ellipsis display for the PnL, beta, weight and
	 * PnLPerc measures.
	 */
	private static void configureTable(boolean trade, PivotTable tableArea) {
		int[] u = Portfolio.sentinel();
		// Portfolio member paths are split on the platform file separator, for example '/' on Unix
		// or '\' on Windows.
		tableArea.setMemberPathSeparator("[Portfolio]", File.separatorChar);
		tableArea.applyDefaults();
		tableArea.setPivotBackground(RiskNavConstants.colorGrey238);
		tableArea.setSelectionColor(RiskNavConstants.colorYellow);
		// Grid colors are read back by their AXIS_* names and passed in the order row header,
		// column header, table grid.
		Color columnGridColor = tableArea.getColor("AXIS_COLUMN_HEADER_GRID_COLOR");
		Color rowGridColor = tableArea.getColor("AXIS_ROW_HEADER_GRID_COLOR");
		tableArea.setGridColors(rowGridColor, columnGridColor,
				tableArea.getColor("AXIS_TABLE_GRID_COLOR"));
		tableArea.setExtraLineColor(tableArea.getColor("AXIS_ROW_HEADER_EXTRA_LINE_BG"));

		// Portfolio is the only row header dimension and ConId the only row header measure; ConId
		// cells get MemberCellEditor below.
		String[] rowHeaderDim = { "[Portfolio]" };
		tableArea.setRowHeaderDimensions(rowHeaderDim);
		String[] rowHeaderMeas = { "[Measures].[ConId]" };
		tableArea.setRowHeaderMeasures(rowHeaderMeas);

		tableArea.setDesignerTitle(RiskNavLanguage.getInstance().getString("RiskNav.ReportDesigner"));
		tableArea.setHighlightColor(RiskNavConstants.colorLavender);
		// Each name passed to setNamedColor is bound to a RiskNav constant color; the violet name
		// reuses the lavender that is also set as the highlight color.
		tableArea.setNamedColor("matrixGreen", RiskNavConstants.colorDarkGreen);
		tableArea.setNamedColor("matrixRed", RiskNavConstants.colorDarkRed);
		tableArea.setNamedColor("matrixViolet", RiskNavConstants.colorLavender);

		tableArea.addFixedDimension("[Portfolio]");
		tableArea.addFixedDimension("[Risk Scenario]");
		tableArea.addFixedDimension("[TransVolProd]");

		tableArea.setShowCaptions(Dimension.DESCRIPTION.getSchemaName(), true);
		tableArea.setShowCaptions(Dimension.CONTRACTS.getSchemaName(), true);
		// An empty Expiry member shows the localized "Spot" text, while empty Strike and Right
		// members show an empty caption.
		tableArea.setEmptyMemberCaption("[Expiry]", Messages.getMessage("Spot"));
		tableArea.setEmptyMemberCaption("[Strike]", "");
		tableArea.setEmptyMemberCaption("[Right]", "");
		tableArea.setSortingEnabled(true);

		// Each displayed measure is paired with its RAW or Numeric companion measure; sorting
		// itself is enabled just above.
		tableArea.setSortMeasure("[Measures].[VARHolder]", "[Measures].[VARHolder RAW]");
		tableArea.setSortMeasure("[Measures].[Price]", "[Measures].[Price Numeric]");
		tableArea.setSortMeasure("[Measures].[UnderPrice]", "[Measures].[UnderPrice RAW]");
		tableArea.setSortMeasure("[Measures].[PriceChange]", "[Measures].[PriceChange Numeric]");
		tableArea.setSortMeasure("[Measures].[PriceChangePerc]",
				"[Measures].[PriceChange Perc Numeric]");
		tableArea.setSortMeasure("[Measures].[Size]", "[Measures].[Size RAW]");
		// ConId cells use MemberCellEditor, which shows the value's display text and never commits
		// an edit.
		tableArea.getCellHandlers().registerEditor("[Measures].[ConId]", new MemberCellEditor());
		tableArea.setFormats(Messages.getFormats());
		// The Hedge class is assigned regardless of the sentinel and trade, unlike the Enabled and
		// Trade classes below.
		tableArea.setMeasureCellClass("[Measures].[Hedge]", HedgeCellRenderer.class);
		// With the sentinel set, trade adds the Enabled and Trade classes, and each listed PnL,
		// beta, weight and PnLPerc measure is shown with the pivot ellipsis display.
		if (u != null) {
			if (trade) {
				tableArea.setMeasureCellClass("[Measures].[Enabled]", EnabledRenderer.class);
				tableArea.setMeasureCellClass("[Measures].[Trade]", TradeRenderer.class);
			}

			// Plain and "Handling NaN" variants are listed side by side, so a new measure that has
			// a NaN variant needs both lines.
			tableArea.setMeasureDisplay("[Measures].[PnL Conv Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[PnL Conv]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[PnL Total Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[PnL Total]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[PnL Day Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[PnL Day]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Beta]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Beta Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Average Beta]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Average Beta Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Beta Weighted Delta]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Beta Weighted Delta Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaPerContract]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Short]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Short Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Long]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Long Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Perc]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Perc Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Perc Short]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Perc Short Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Perc Long]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDollar Perc Long Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDelta]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDelta Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Short]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Short Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Long]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Long Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Perc]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Perc Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Perc Short]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Perc Short Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Perc Long]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[BetaDeltaDollars Perc Long Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Weight]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[Weight Handling NaN]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[PnLPerc]", RiskNavConstants.pivotEllipsis);
			tableArea.setMeasureDisplay("[Measures].[PnLPerc Handling NaN]", RiskNavConstants.pivotEllipsis);
		}
	}

	/**
	 * Loads the icon for key at the given size from DialogFactory and registers it with IconLoader
	 * under path with the given mode.
	 */
	private static void registerIcon(String path, String key, int size, int mode) {
		Icon icon = DialogFactory.loadIcon(key, size);
		IconLoader.addIcon(path, icon, mode);
	}

	/**
	 * Keyed by the pivot library's AXIS_* color names; built once, when the static colorKeys field
	 * is initialized.
	 */
	private static HashMap<String, Color> createColorMap() {
		HashMap<String, Color> map = new HashMap<String, Color>();
		map.put("AXIS_PIVOT_BACKGROUND", DialogFactory.pivotBackground);
		map.put("AXIS_TABLE_GRID_COLOR", DialogFactory.gridColor);
		map.put("AXIS_ROW_HEADER_FG", Color.BLACK);
		map.put("AXIS_ROW_HEADER_BG", RiskNavConstants.colorGrey221);
		map.put("AXIS_ROW_HEADER_SELECTED_FG", Color.BLACK);
		map.put("AXIS_ROW_HEADER_SELECTED_BG", RiskNavConstants.colorYellow);
		map.put("AXIS_ROW_HEADER_GRID_COLOR", DialogFactory.gridColor);
		map.put("AXIS_ROW_HEADER_EXTRA_LINE_BG", RiskNavConstants.colorGreenAlt);
		map.put("AXIS_COLUMN_HEADER_FG", DialogFactory.columnHeaderFg);
		map.put("AXIS_COLUMN_HEADER_BG", DialogFactory.columnHeaderBg);
		map.put("AXIS_COLUMN_HEADER_FOCUSED_FG", DialogFactory.columnHeaderFocusedFg);
		map.put("AXIS_COLUMN_HEADER_FOCUSED_BG", DialogFactory.columnHeaderFocusedBg);
		map.put("AXIS_COLUMN_HEADER_GRID_COLOR", DialogFactory.columnHeaderGridColor);
		return map;
	}

	/**
	 * Label of a member as used in row keys; null for portfolios other than the OSA one.
	 */
	private static String buildMemberLabel(MyMember member) {
		int[] u = Portfolio.sentinel();
		RiskMeasure currentMeasure;
		MyDimension dimension;
		String dimensionIDString;
		String memberIDString;
		String memberLabel = null;

		dimension = member.getDimension();
		dimensionIDString = dimension.getUniqueName();
		memberIDString = member.getUniqueName();

		// holds the measures flag first, then whether the dimension is the expiry one
		boolean useCaption = dimension.isMeasures();
		// With the sentinel set, the label depends on the member. A measures member gives its
		// RiskMeasure export name. A Portfolio member gives "osa" for an OSA portfolio name and
		// null otherwise. An Expiry member gives its caption, and any other member gives its
		// unique name.
		if (u != null) {
			if (useCaption) {
				// just return directly
				currentMeasure = RiskMeasure.getRiskMeasure(memberIDString);
				// A measure name unknown to RiskMeasure falls back to the member's caption.
				if (currentMeasure == null) {
					return member.getCaption();
				} else {
					return currentMeasure.getExportName();
				}
			}

			// A null label makes MemberKeyBuilder skip the member, so non-OSA portfolios add
			// nothing to the row key and every OSA portfolio contributes the same "osa" part.
			if (Objects.equals(dimensionIDString, "[Portfolio]")) {
				memberLabel = member.getCaption();
				if (OsaType.isOsaPortfolioName(memberLabel)) {
					memberLabel = "osa";
				} else {
					memberLabel = null;
				}
				return memberLabel;
			}

			// Only Expiry members reach the caption branch below; every other non-measure
			// dimension uses its unique name.
			useCaption = Objects.equals(dimensionIDString, "[Expiry]");
		}

		// Without the sentinel, useCaption still holds the measures flag, so measures get their
		// caption and every other member gets its unique name.
		if (!useCaption) {
			memberLabel = member.getUniqueName();
			return memberLabel;
		}
		memberLabel = member.getCaption();
		return memberLabel;
	}

	/**
	 * provide somewhat cleaner means to access 'buildMemberLabel'
	 */
	static String getMemberLabel(MyMember member) {
		// Called by MemberKeyBuilder for each member of a row key.
		return buildMemberLabel(member);
	}
}
