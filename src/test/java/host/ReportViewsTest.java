/*
 * Starts the program once on the sample's Real portfolio and works its MainView as a user would.
 * It picks a tab by its place in TabCategory.DEFAULT_TAB_ORDER, picks a report in the tab's report
 * selector and clicks menu items found by component name. It then polls the pivot table, panels
 * and charts for the sample's figures. Table checks join a row's cells with '|' and match on that
 * text, so the expected numbers must match the table's formatting exactly. Report tests put the
 * selector back on the first ReportId so that the grid is showing again.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.PivotSortUtils;
import com.solvirix.riskNav.view.CompactNavPanel;
import com.solvirix.riskNav.view.ExposureFeePanel;
import com.solvirix.riskNav.view.ScenarioPanel;
import com.solvirix.riskNav.view.account.CashTablePanel;
import com.solvirix.riskNav.view.account.PortfolioLiquidityPanel;
import com.solvirix.riskNav.view.account.VarSummaryPanel;
import com.solvirix.riskNav.view.analysis.OptionPanel;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.PortfolioStatisticsPanel;
import com.solvirix.riskNav.view.menu.GreekColumnsMenu;

/** The report views of the portfolio window on the sample, chosen as a user chooses them. */
public class ReportViewsTest {

	/**
	 * The MainView of the window the start opened. It is set once in start and shared by every
	 * test.
	 */
	private static MainView view;

	@BeforeClass
	public static void start() throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				// The view == null check keeps the first MainView found. find returns null for a
				// window without one, so later windows are still tried.
				if (!before.contains(w) && view == null) view = (MainView) find(w, MainView.class);
			}
		});
	}

	/** Equity > Var Report: the VaR summary's worst case is the sum of the underlyings' worst scan points (ALPHA, GAMMA, IDX at -30 %, BETA at -3 %; GAMMA's EUR at 1.08 US dollars). */
	@Test
	public void varReportShowsTheWorstCaseOfTheScans() throws Exception {
		select(TabCategory.Equity);
		// Setting the selector's item switches the report, as picking it from the combo would.
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.VAR_REPORT));
		String[] worst = { null };
		// The assignment inside equals keeps each value read, so the failure message shows the
		// last worst case seen.
		boolean shown = poll(() -> view.getVarSummaryPanel() != null && view.getVarSummaryPanel().isShowing()
				&& "-214,462".equals(worst[0] = VarSummaryPanel.getValueRow0(view.getVarSummaryPanel())));
		assertTrue("worst case " + worst[0], shown);
		// The first ReportId's report is the one whose pivot table is awaited next, restoring the
		// grid for later tests.
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.values()[0]));
		assertTrue("grid back", poll(() -> view.getTabView().getPivotTable().isShowing()));
	}

	/** Equity > Pf Stats: the statistics of the tab's positions - ALPHA's and BETA's calls long (10 + 4, 14,300 + 9,000), the liquidity's long positions (200 + 500 shares, 14 calls, 2 futures), the account's cash (150,000 USD, 12,000 EUR). */
	@Test
	public void pfStatsShowsTheStatisticsOfTheSample() throws Exception {
		select(TabCategory.Equity);
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.PF_STATS));
		assertTrue("statistics", poll(() -> {
			Component stats = find(view, PortfolioStatisticsPanel.class);
			// The cells are compared as formatted strings, except the liquidity count, which comes
			// back as an Integer. 716 is 200 + 500 + 14 + 2.
			return stats != null && stats.isShowing() && find(stats, OptionPanel.class) != null
					&& "14".equals(((OptionPanel) find(stats, OptionPanel.class)).getTable().getValueAt(0, 1))
					&& "23,300.00".equals(((OptionPanel) find(stats, OptionPanel.class)).getTable().getValueAt(0, 4))
					&& Integer.valueOf(716).equals(((JTable) find(find(stats, PortfolioLiquidityPanel.class), JTable.class)).getValueAt(0, 1))
					&& "150,000.00".equals(((JTable) find(find(stats, CashTablePanel.class), JTable.class)).getValueAt(2, 1));
		}));
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.values()[0]));
		assertTrue("grid back", poll(() -> view.getTabView().getPivotTable().isShowing()));
	}

	/** Equity > Risk Matrix: a row per position and price change, a column per volatility change; GAMMA (500 at 61.20 EUR, P&L 2,900) at -20 % is (2,900 - 6,120) x 1.08 US dollars. */
	@Test
	public void riskMatrixShowsTheScenarioColumns() throws Exception {
		select(TabCategory.Equity);
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_MATRIX));
		String[] rows = { "" };
		boolean shown = poll(() -> {
			javax.swing.table.TableModel m = view.getTabView().getPivotTable().getModel();
			rows[0] = "";
			for (int r = 0; r < m.getRowCount(); r++) {
				// Each cell is followed by '|' and each row ends with a newline, so the regular
				// expression can stay within one row by using [^\n].
				for (int c = 0; c < m.getColumnCount(); c++) rows[0] += m.getValueAt(r, c) + "|";
				rows[0] += "\n";
			}
			// (?s) lets .* cross rows. GAMMA's -20 % row must hold three equal cells: (2,900 - 500
			// x 61.20 x 0.20) x 1.08 = (2,900 - 6,120) x 1.08 = -3,477.60.
			return rows[0].matches("(?s).*GAMMA[^\n]*-20[^\n]*\\|-3,477.60\\|-3,477.60\\|-3,477.60\\|.*");
		});
		assertTrue("rows: " + rows[0], shown);
		// View > Greek Columns > Gamma: the cells show the positions' gamma (BETA 2.40 under each volatility change), P&L again
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) menuItem(greekColumns(), "Gamma")).doClick());
		assertTrue("gamma", poll(() -> rowOf(view.getTabView().getPivotTable().getModel(), "BETA").contains("|2.40|2.40|2.40|")));
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) menuItem(greekColumns(), "PnL")).doClick());
		assertTrue("P&L", poll(() -> rowOf(view.getTabView().getPivotTable().getModel(), "GAMMA").contains("|-3,477.60|")));
		// Apply Scenario To > Risk By Underlying on GAMMA's -15 % row: the report shows GAMMA's P&L under it, with the scenario above
		int row = Arrays.asList(rows[0].split("\n")).indexOf(Arrays.stream(rows[0].split("\n")).filter(l -> l.matches("[^|]*GAMMA[^|]*\\|[^|]*-15]?\\|.*")).findFirst().orElse(""));
		// Drills through that row's last column into the Risk By Underlying report.
		SwingUtilities.invokeAndWait(() -> PivotSortUtils.drillThrough(view.getTabView(), row, view.getTabView().getPivotTable().getModel().getColumnCount() - 1, ReportId.RISK_BY_UNDERLYING.getReportKey()));
		// Under the -15 % scenario GAMMA's P&L is (2,900 - 500 x 61.20 x 0.15) x 1.08 = (2,900 -
		// 4,590) x 1.08 = -1,825.20.
		assertTrue("scenario: " + row, poll(() -> find(view, ScenarioPanel.class).isShowing() && rowOf(view.getTabView().getPivotTable().getModel(), "GAMMA").contains("|-1,825.20|")));
		SwingUtilities.invokeAndWait(() -> click(find(view, ScenarioPanel.class), "Back To Risk Matrix"));
		assertTrue("back", poll(() -> !find(view, ScenarioPanel.class).isShowing() && rowOf(view.getTabView().getPivotTable().getModel(), "GAMMA").contains("|-3,477.60|")));
		// applied again, Revert To Real shows the report with the real figures (GAMMA's P&L 3,132) and hides the card
		SwingUtilities.invokeAndWait(() -> PivotSortUtils.drillThrough(view.getTabView(), row, view.getTabView().getPivotTable().getModel().getColumnCount() - 1, ReportId.RISK_BY_UNDERLYING.getReportKey()));
		assertTrue("scenario again", poll(() -> find(view, ScenarioPanel.class).isShowing()));
		SwingUtilities.invokeAndWait(() -> click(find(view, ScenarioPanel.class), "Revert To Real"));
		// The real figure is 2,900 x 1.08 = 3,132.00, with no price move applied.
		assertTrue("revert", poll(() -> !find(view, ScenarioPanel.class).isShowing() && rowOf(view.getTabView().getPivotTable().getModel(), "GAMMA").contains("|3,132.00|")));
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.values()[0]));
	}

	/** Equity > Risk Matrix, View > Greek Columns > Vega, then Theta: only Theta stays ticked. */
	@Test
	public void greekColumnsTickOneMeasure() throws Exception {
		select(TabCategory.Equity);
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_MATRIX));
		// Waits until the Greek Columns menu exists and is visible before clicking its items.
		assertTrue("menu", poll(() -> greekColumns() != null && greekColumns().isVisible()));
		boolean[] vega = new boolean[1];
		// All the clicks and the read run in one event-thread task, so no other event runs between
		// them. The PnL click and the report reset come before the assertion, so the menu is
		// restored even when the check fails.
		SwingUtilities.invokeAndWait(() -> {
			((AbstractButton) menuItem(greekColumns(), "Vega")).doClick();
			((AbstractButton) menuItem(greekColumns(), "Theta")).doClick();
			vega[0] = ((AbstractButton) menuItem(greekColumns(), "Vega")).isSelected();
			((AbstractButton) menuItem(greekColumns(), "PnL")).doClick();
			view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.values()[0]);
		});
		assertEquals("Vega still ticked", false, vega[0]);
	}

	private static String rowOf(javax.swing.table.TableModel m, String symbol) {
		// Returns the first row whose joined text contains the symbol. It gives "" if there is
		// none, so a contains check on the result simply fails.
		for (int r = 0; r < m.getRowCount(); r++) {
			String row = "";
			for (int c = 0; c < m.getColumnCount(); c++) row += m.getValueAt(r, c) + "|";
			if (row.contains(symbol)) return row;
		}
		return "";
	}

	/** Exposure Fee: the refresh button asks for the fees; the IDX future's loss at -30 % is 2 x 50 x 5418.70 x 0.3. */
	@Test
	public void exposureFeeTabShowsTheFeesOfTheSample() throws Exception {
		select(TabCategory.ExposureFee);
		assertTrue("panel", poll(() -> find(view, ExposureFeePanel.class) != null && find(view, ExposureFeePanel.class).isShowing()));
		// The refresh button is found by its component name, not by its text.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(find(view, ExposureFeePanel.class), "RN-MarginSens-Refresh")).doClick());
		// The expected fee is 2 x 50 x 5,418.70 x 0.3 = 541,870 x 0.3 = 162,561.
		assertTrue("fees", poll(() -> ((JEditorPane) find(find(view, ExposureFeePanel.class), JEditorPane.class)).getText().contains("162,561")));
	}

	/** Margin Notes: ALPHA's P&L at -15 % (155.125) counts the stock and its options once each: -5,475 - 10,661 - 6,938; the coordinated curve over the same prices; the IDX group (the future on the index) 2 x 50 x 5,418.70 x -15 %. */
	@Test
	public void marginNotesCurveOfAlphaFollowsTheInput() throws Exception {
		select(TabCategory.MarginNotes);
		SwingUtilities.invokeAndWait(() -> click(view.getNotesView(), "Snapshot"));
		// The value starts as NaN, so the message shows NaN if no point at that price is ever
		// found.
		double[] pnl = { Double.NaN };
		assertTrue("ALPHA at -15 %: " + pnl[0], poll(() -> {
			XYDataset d = ((XYPlot) ((ChartPanel) find(view.getNotesView(), ChartPanel.class)).getChart().getPlot()).getDataset(0);
			for (int i = 0; d != null && d.getSeriesCount() > 0 && i < d.getItemCount(0); i++) {
				// 155.125 is 182.5 x 0.85, ALPHA's price moved -15 %. The 1e-6 tolerance allows
				// for floating-point rounding.
				if (Math.abs(d.getXValue(0, i) - 155.125) < 1e-6) pnl[0] = d.getYValue(0, i);
			}
			// -5,475 - 10,661 - 6,938 = -23,074; the tolerance of 1 absorbs the cents.
			return Math.abs(pnl[0] + 23074.06) < 1;
		}));
		// the coordinated curve lies over the same prices: ALPHA's 182.5 moved -30 % .. +30 %, -23,074 at -15 %
		SwingUtilities.invokeAndWait(() -> {
			// Dataset 7 and series 1 are picked by index, so a change in the chart's order of
			// datasets moves the curve.
			XYDataset c = ((XYPlot) ((ChartPanel) find(view.getNotesView(), ChartPanel.class)).getChart().getPlot()).getDataset(7);
			// 127.75 is 182.5 x 0.7, the -30 % end of the prices.
			assertEquals(127.75, c.getXValue(1, 0), 1e-6);
			// Only the difference between items 5 and 10 is checked, so the test does not depend
			// on the curve's level at item 10.
			assertEquals(-23074.06, c.getYValue(1, 5) - c.getYValue(1, 10), 1);
		});
		// the IDX group (the future's index, held in no position): 2 futures x 50 x 5,418.70 x -15 % = -81,280.5 (the scan's fourth point: -30, -25, -20, -15 %)
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.JComboBox<?> g = (javax.swing.JComboBox<?>) find(view.getNotesView(), javax.swing.JComboBox.class);
			// Picks the combo item whose text ends with ":IDX"; if several do, the last one is
			// selected.
			for (int i = 0; i < g.getItemCount(); i++) if (String.valueOf(g.getItemAt(i)).endsWith(":IDX")) g.setSelectedIndex(i);
		});
		assertTrue("IDX at -15 %", poll(() -> {
			XYDataset d = ((XYPlot) ((ChartPanel) find(view.getNotesView(), ChartPanel.class)).getChart().getPlot()).getDataset(0);
			// 4,605.895 is 5,418.70 x 0.85; item 3 is the fourth point.
			return d.getItemCount(0) > 3 && Math.abs(d.getXValue(0, 3) - 4605.895) < 1e-3 && Math.abs(d.getYValue(0, 3) + 81280.5) < 1;
		}));
	}

	/** Margin Notes: the chart's popup names each scan once; the first under Price And Vol Scenarios is the vol-coordinated one. */
	@Test
	public void marginNotesPopupNamesEachScanOnce() throws Exception {
		select(TabCategory.MarginNotes);
		assertTrue("chart", poll(() -> find(view.getNotesView(), ChartPanel.class) != null));
		List<String> items = new java.util.ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : ((ChartPanel) find(view.getNotesView(), ChartPanel.class)).getPopupMenu().getComponents())
				if (c instanceof javax.swing.JCheckBoxMenuItem) items.add(((AbstractButton) c).getText());
		});
		assertEquals("Vol Coord Scenario", items.get(0));
		// A set of the same size as the list means that no name appears twice.
		assertEquals(items.toString(), items.size(), new java.util.HashSet<>(items).size());
	}

	/** P&L: the bonds' row holds their P&L (-325 + 140) beside Equity's and Forex's, and the total takes it; the tab's footer shows the net liquidation value (with the account's cash: 96,048 + 150,000 + 12,000 x 1.08). */
	@Test
	public void pnlTabShowsTheBonds() throws Exception {
		select(TabCategory.PnL);
		String[] rows = { "" };
		boolean shown = poll(() -> {
			javax.swing.table.TableModel m = view.getTabView().getPivotTable().getModel();
			rows[0] = "";
			for (int r = 0; r < m.getRowCount(); r++) {
				for (int c = 0; c < m.getColumnCount(); c++) rows[0] += m.getValueAt(r, c) + "|";
				rows[0] += "\n";
			}
			return rows[0].matches("(?s).*\\[Contract]\\.\\[Bond][^\n]*\\|-185.00\\|.*") && rows[0].matches("(?s).*\\[Contract]\\.\\[All][^\n]*\\|13,104.50\\|.*")
					&& texts(find(SwingUtilities.getWindowAncestor(view), CompactNavPanel.class)).contains("260,883");
		});
		assertTrue("rows: " + rows[0], shown);
	}

	/** P&L: the cash table's row holds the account's cash (150,000 USD + 12,000 EUR x 1.08), the bonds' row their day's P&L; Pn L Realized and Pnl Total Mtd (the day's P&L with no month-to-date base) add their columns. */
	@Test
	public void pnlTabShowsTheCashAndTheChosenColumns() throws Exception {
		select(TabCategory.PnL);
		javax.swing.table.TableModel[] m = { null };
		// 162,960 is 150,000 + 12,000 x 1.08. The bonds' 105 is 0.15 x 500 + 0.15 x 200 = 75 + 30.
		assertTrue("cash; the bonds' day (98.75 - 98.60) x 50,000 + (101.20 - 101.05) x 20,000 at 1 % of face", poll(() -> rowOf(m[0] = view.getTabView().getPivotTable().getModel(), "[Contract].[Cash]").contains("|162,960.00|")
				&& rowOf(m[0], "[Contract].[Bond]").contains("|105.00|")));
		// Each of the three items is clicked in its own event-thread call and found by its
		// component name.
		for (String item : new String[] { "PnLRealized", "PnlTotalMtd", "PnlTotalMtdPerc" }) {
			SwingUtilities.invokeAndWait(() -> ((AbstractButton) menuItem(SwingUtilities.getRootPane(view).getJMenuBar(), item)).doClick());
		}
		String[] columns = { "" };
		assertTrue("columns " + columns[0], poll(() -> {
			m[0] = view.getTabView().getPivotTable().getModel();
			columns[0] = "";
			for (int c = 0; c < m[0].getColumnCount(); c++) columns[0] += m[0].getColumnName(c) + "|";
			return columns[0].contains("PnL Realized|") && columns[0].contains("PnlTotalMtd|");
		}));
		List<String> names = Arrays.asList(columns[0].split("\\|"));
		String mtd = String.valueOf(m[0].getValueAt(0, names.indexOf("PnlTotalMtd")));
		// With no month-to-date base, the first row's PnlTotalMtd cell must equal its PnL Day
		// cell.
		assertEquals(columns[0] + rowOf(m[0], "[Contract].[All]"), String.valueOf(m[0].getValueAt(0, names.indexOf("PnL Day"))), mtd);
		assertTrue(mtd, mtd.matches("[-\\d,.]+"));
		SwingUtilities.invokeAndWait(() -> { // View > Refresh loads the total the % column divides by: the bonds' 105 of All's 3,805.50
			for (Component c : SwingUtilities.getRootPane(view).getJMenuBar().getMenu(1).getMenuComponents())
				if (c instanceof AbstractButton && "Refresh".equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		});
		// 105 / 3,805.50 = 0.0276, shown as 2.76%.
		assertTrue(rowOf(m[0], "[Contract].[Bond]"), poll(() -> rowOf(m[0] = view.getTabView().getPivotTable().getModel(), "[Contract].[Bond]").contains("|105.00|2.76%|")));
	}

	private static GreekColumnsMenu greekColumns() {
		// Finds the Greek Columns menu by its type among the top-level menus' items; each
		// top-level element is cast to JMenu.
		for (javax.swing.MenuElement e : SwingUtilities.getRootPane(view).getJMenuBar().getSubElements())
			for (Component c : ((javax.swing.JMenu) e).getMenuComponents())
				if (c instanceof GreekColumnsMenu) return (GreekColumnsMenu) c;
		return null;
	}

	private static javax.swing.MenuElement menuItem(javax.swing.MenuElement e, String name) {
		// Searches menu elements depth-first by component name and returns the first match, or
		// null.
		if (name.equals(e.getComponent().getName())) return e;
		for (javax.swing.MenuElement child : e.getSubElements()) {
			javax.swing.MenuElement found = menuItem(child, name);
			if (found != null) return found;
		}
		return null;
	}

	/** Margin Sensitivity: By Asset Type stays chosen when its request goes out (it went back to the stored type). */
	@Test
	public void marginSensitivityByAssetTypeStaysChosen() throws Exception {
		select(TabCategory.MarginSensitivity);
		assertTrue("tab", poll(() -> named(view.getMarginSensContainer(), "RN-MarginSens-ByAssetType") != null));
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(view.getMarginSensContainer(), "RN-MarginSens-ByAssetType")).doClick());
		// A fixed two-second wait gives the request that the click sends time to be answered
		// before the selection is read.
		Thread.sleep(2000);
		boolean[] chosen = new boolean[1];
		SwingUtilities.invokeAndWait(() -> chosen[0] = ((AbstractButton) named(view.getMarginSensContainer(), "RN-MarginSens-ByAssetType")).isSelected());
		assertEquals(true, chosen[0]);
	}

	private static void select(TabCategory tab) {
		// The tab is switched with invokeLater and the method returns at once, so callers must
		// poll for the tab's content.
		SwingUtilities.invokeLater(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(tab)));
	}

	private static boolean poll(Callable<Boolean> condition) throws Exception {
		boolean[] met = new boolean[1];
		// Each round sleeps 500 ms before checking. An exception counts as not met, and the result
		// of the last check is returned after 60 s.
		for (long end = System.currentTimeMillis() + 60_000; !met[0] && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				try {
					met[0] = condition.call();
				} catch (Exception e) {
					met[0] = false;
				}
			});
		}
		return met[0];
	}

	private static Component find(Component c, Class<?> type) {
		// Searches depth-first and returns the first component of the type, or null if there is
		// none.
		if (type.isInstance(c)) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = find(child, type);
			if (found != null) return found;
		}
		return null;
	}

	private static String texts(Component c) {
		// Joins the text of every JLabel in the tree, each followed by a space, in depth-first
		// order.
		String text = c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() + " " : "";
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) text += texts(child);
		return text;
	}

	private static Component named(Component c, String name) {
		// Searches depth-first and returns the first component whose getName equals the name.
		if (name.equals(c.getName())) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = named(child, name);
			if (found != null) return found;
		}
		return null;
	}

	private static void click(Component c, String text) {
		// Clicks every button in the tree with this text, not just the first one.
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) click(child, text);
	}
}
