package com.solvirix.riskNav.model.olap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.solvirix.pivot.mondrian.MondrianConnection;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.MyPosition;
import com.solvirix.pivot.olap.MyResult;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.TableNames;
import com.solvirix.riskNav.util.ComboUtil;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.menu.AddPositionMenu;

import host.FeedTest;

/** Each OLAP schema opens through Mondrian on the program's tables; an MDX the program builds runs; the bundle answers a menu. */
public class SchemasTest {

	/** The connection of a tab, as RiskCacheManager.setupConnection opens it. */
	private static MondrianConnection open(TabCategory tab) {
		// This uses the risk table and contract table of the tab.
		TableNames t = TableNames.of(tab);
		return (MondrianConnection) RiskDatabase.createOlapConnection("Real", t.getRiskTable(), t.getContractTable(), tab);
	}

	@Test
	public void schemasOpenOnTheProgramsTablesAndItsMdxRuns() throws Exception {
		FeedTest.database(FeedTest.feedSample());
		Set<String> schemas = new HashSet<>();
		// Each open(tab) makes a fresh connection, so the schema and the query below use two
		// different connections.
		for (TabCategory tab : EnumSet.of(TabCategory.Equity, TabCategory.Commodity, TabCategory.OptionHedge, TabCategory.Bond,
				TabCategory.StructuredProducts, TabCategory.MoneyMarket, TabCategory.Forex, TabCategory.VAR, TabCategory.MarginSensitivity)) {
			mondrian.olap.Schema schema = open(tab).getMondrianConnection().getSchema();
			schemas.add(schema.getName());
			open(tab).execute("SELECT FROM [" + schema.getCubes()[0].getName() + "]"); // the cube's fact table, read
		}
		// The nine names are all different, so no two tabs share a schema.
		assertEquals(9, schemas.size());

		Report report = ReportFactory.createReport("Real", TabCategory.Equity, TraderPersonality.OPTIONS,
				ReportId.PLOT_DATA_BY_UNDERLYING, EnumSet.noneOf(MiscFlag.class));
		report.setPortfolio("Real");
		MyResult result = open(TabCategory.Equity).execute(report.getMdx());
		assertTrue(result.getRowCount() > 1); // the sample's underlyings

		// The item's text is read from the bundle, so this checks that the bundle is found.
		assertEquals("Add New Position", new AddPositionMenu(null).getAddPositionItem().getText());

		for (TabCategory tab : TabCategory.REGULAR_PRODUCT_PORTFOLIO_TABS) { // every report of each tab, one after the other
			// Every ReportId is tried on every tab; runs skips those the tab does not have, for
			// which the factory gives null.
			for (ReportId id : ReportId.values()) {
				runs(tab, id);
			}
		}
		// These tabs are outside the regular set, and each is checked with its own report.
		runs(TabCategory.VAR, ReportId.ODM_VAR_SUMMARY);
		runs(TabCategory.MarginSensitivity, ReportId.MARGIN_SENSITIVITY);
		runs(TabCategory.MarginNotes, ReportId.MARGIN_SCENARIOS);
	}

	/**
	 * Each tab's reports (OlapViewDefaults) run with every measure the program offers the tab, under each aggregation method
	 * that its delta and vega take: the schema holds each measure the program's MDX names.
	 */
	@Test
	public void everyMeasureOfATabRunsInEachOfItsReports() throws Exception {
		FeedTest.database(FeedTest.feedSample());
		for (TabCategory tab : TabCategory.values()) {
			for (ReportId id : OlapViewDefaults.getReports(tab)) {
				for (GreekAggregationMethod method : GreekAggregationMethod.SUPPORTED_METHODS) {
					Report report = ReportFactory.createReport("Real", tab, TraderPersonality.OPTIONS, id, EnumSet.noneOf(MiscFlag.class));
					// A null report means the tab has no such report. A report that is not a
					// Profile takes no aggregation method, so it runs once, under NONE.
					if (report == null || !(report instanceof Profile) && method != GreekAggregationMethod.NONE) {
						continue;
					}
					report.setPortfolio("Real");
					report.setMeasuresEnabled(true, OlapViewDefaults.getMeasures(tab));
					if (report instanceof Profile) {
						ProfileSettings greeks = ((Profile) report).getGreekSettings();
						// Delta and vega each get the method only where they take it, and NONE
						// otherwise, so one method can apply to one of them and not the other.
						greeks.setAggregationMethod(method.isRiskMeasureCompatible(RiskMeasure.Delta) ? method : GreekAggregationMethod.NONE);
						greeks.setSecondaryAggregationMethod(method.isRiskMeasureCompatible(RiskMeasure.Vega) ? method : GreekAggregationMethod.NONE);
					}
					// The queries are refreshed so that the enabled measures and methods reach the
					// MDX.
					report.refreshQueries();
					try {
						open(tab).execute(report.getMdx());
					} catch (RuntimeException e) {
						// The message names the tab, report and method that failed.
						throw new AssertionError(tab + " " + id + " " + method, e);
					}
				}
			}
		}
	}

	/** A position of the Portfolio report stands at the Description's second level, below its combo: no combo row (a Size edit reaches the host). */
	@Test
	public void portfolioReportPositionsStandBelowTheirCombo() throws Exception {
		FeedTest.database(FeedTest.feedSample());
		Report report = ReportFactory.createReport("Real", TabCategory.Equity, TraderPersonality.OPTIONS, ReportId.PORTFOLIO, EnumSet.noneOf(MiscFlag.class));
		report.setPortfolio("Real");
		MyResult result = open(TabCategory.Equity).execute(report.getMdx());
		int positions = 0;
		// Only the Description members of a row are counted, and each is checked.
		for (MyPosition row : result.getRowAxis().getPositions()) {
			for (MyMember m : row.getMembers()) {
				if (m.getHierarchy().getName().equals("Description")) {
					assertEquals(m.getName(), 2, m.getDepth());
					assertFalse(m.getName(), ComboUtil.isComboRow(TabCategory.Equity, m));
					positions++;
				}
			}
		}
		assertEquals(7, positions); // the sample's stocks, options and future
	}

	/** The placeholder row (conid 0) of each risk table stands in the first portfolio's scope: it is no row of a report (Forex listed a "0" primary). */
	@Test
	public void theRiskTablesPlaceholderIsNoRow() throws Exception {
		FeedTest.database(FeedTest.feedSample());
		Report report = ReportFactory.createReport("Real", TabCategory.Forex, TraderPersonality.OPTIONS, TabCategory.Forex.getDefaultReportId(),
				EnumSet.noneOf(MiscFlag.class));
		report.setPortfolio("Real");
		Set<String> rows = new HashSet<>();
		for (MyPosition row : open(TabCategory.Forex).execute(report.getMdx()).getRowAxis().getPositions()) {
			// The first member of each row is the tab's primary.
			rows.add(row.getMembers().get(0).getName());
		}
		assertFalse(rows.toString(), rows.contains("0"));
		assertTrue(rows.toString(), rows.contains("EUR.USD")); // EUR.USD's primary, named by its symbol (388a4f9c)
	}

	/** A side's total P&L is its P&L plus its realized P&L, as the total's is: the sample has none realized (it showed no total). */
	@Test
	public void aSidesTotalPnlIsItsPnlWhereNoneIsRealized() throws Exception {
		FeedTest.database(FeedTest.feedSample());
		MyResult r = open(TabCategory.Equity).execute("SELECT {[Measures].[PnL Total Long], [Measures].[PnL Total Short]} ON COLUMNS FROM [Equities]"
				+ " WHERE ([Portfolio].[All Portfolios].[Real])");
		assertEquals(14817, ((Number) r.getCell(0).getValue()).doubleValue(), 0.01); // ALPHA 6,660, BETA 1,000, GAMMA 3,132, IDX 4,025
		// The short side's total P&L for the sample.
		assertEquals(-1665, ((Number) r.getCell(1).getValue()).doubleValue(), 0.01);
	}

	/** Without a closing historical volatility (the sample has none) its change is empty, not the volatility itself (it showed 28.00 %). */
	@Test
	public void aHistoricalVolatilityChangeNeedsTheClosingOne() throws Exception {
		FeedTest.database(FeedTest.feedSample());
		MyResult r = open(TabCategory.Equity).execute("SELECT {[Measures].[HistoricalVolatility], [Measures].[HistoricalVolatilityChange]} ON COLUMNS FROM [Equities]"
				+ " WHERE ([Portfolio].[All Portfolios].[Real])");
		assertEquals(0.28, ((Number) r.getCell(0).getValue()).doubleValue(), 1e-9);
		// The formatted value is the message, so a failure shows what was displayed in place of an
		// empty cell.
		assertTrue(r.getCell(1).getFormattedValue(), r.getCell(1).isNull());
	}

	/** Implied Volatility adds its column and, beside it, the original implied volatility: each once (Pure ImplVol stood twice). */
	@Test
	public void impliedVolatilityAddsEachColumnOnce() throws Exception {
		FeedTest.database(FeedTest.feedSample());
		Report report = ReportFactory.createReport("Real", TabCategory.Equity, TraderPersonality.OPTIONS, TabCategory.Equity.getDefaultReportId(),
				EnumSet.noneOf(MiscFlag.class));
		report.setPortfolio("Real");
		report.setMeasuresEnabled(true, EnumSet.of(RiskMeasure.ImpliedVolatility));
		report.refreshQueries();
		String mdx = report.getMdx();
		assertTrue(mdx, mdx.contains("[Measures].[ImplVol]"));
		// indexOf equals lastIndexOf when the measure appears at most once; if it is absent, both
		// are −1.
		assertEquals(mdx, mdx.indexOf("[Measures].[Pure ImplVol]"), mdx.lastIndexOf("[Measures].[Pure ImplVol]"));
		// The MDX must also run on the schema, not only contain the measures.
		open(TabCategory.Equity).execute(mdx);
	}

	/** The MDX of the tab's report (if the tab has it) runs on the tab's schema. */
	private static void runs(TabCategory tab, ReportId id) {
		Report report = ReportFactory.createReport("Real", tab, TraderPersonality.OPTIONS, id, EnumSet.noneOf(MiscFlag.class));
		// A tab without this report is skipped.
		if (report != null) {
			report.setPortfolio("Real");
			try {
				open(tab).execute(report.getMdx());
			} catch (RuntimeException e) {
				// The message names the tab and report that failed.
				throw new AssertionError(tab + " " + id, e);
			}
		}
	}
}
