package host;

import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Options > Custom Scenario, ALPHA's price +10 %, Apply: the grid shows the scenario's columns, headed Custom Scenario as the plot's legend names it, beside the real ones (Market Scenario), ALPHA's P&L moved by its delta and gamma (925 x 18.25 + 6 x 18.25^2 / 2); then Reset puts the scenario back to the real values. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CustomScenarioApplyTest {

	/**
	 * Started once in open(). The tests run in name order and share its state: the scenario is
	 * applied before the Var and Price checks, reset only after them, and the panel is still open
	 * when tabs are switched.
	 */
	private static JFrame frame;

	@Test
	public void applyShowsTheScenarioBesideTheRealPortfolio() throws Exception {
		PlotsTest.edt(() -> { BetaSettingsTest.menuItem(frame.getJMenuBar(), "Custom Scenario").doClick(); return null; });
		assertTrue("ALPHA's price +10 %", OnDemandTest.poll(() -> {
			for (JTable t : PlotsTest.find(frame, JTable.class)) {
				// The scenario table is the showing one whose column 1 is headed Price. ALPHA's
				// cell takes "10", meaning +10 %.
				for (int r = 0; t.isShowing() && t.getColumnCount() > 1 && "Price".equals(t.getColumnName(1)) && r < t.getRowCount(); r++) {
					if ("ALPHA".equals(String.valueOf(t.getValueAt(r, 0)))) {
						t.setValueAt("10", r, 1);
						return true;
					}
				}
			}
			return false;
		}));
		PlotsTest.edt(() -> { BetaSettingsTest.find(frame, JButton.class, "Apply").doClick(); return null; });
		// ALPHA moves 182.50 x 10 % = 18.25. 925 x 18.25 + 6 x 18.25^2 / 2 = 16,881.25 + 999.19 =
		// 17,880.44, and 7,260.00 + 17,880.44 = 25,140.44.
		expect("Market Scenario (Live Update) PnL Conv=7,260.00", "Custom Scenario (Live Update) PnL Conv=25,140.44");
	}

	/** The scenario's Var column holds its own worst cases: ALPHA at 200.75 (delta + gamma x 18.25), its -30 % move (-60.225):
	 * (200 + 1,000 x 0.74075 - 500 x -0.1875) x -60.225 + (1,000 x 0.011 - 500 x 0.010) x 60.225^2 / 2 = -51,421.61; the real one stays -41,651.06. */
	@Test
	public void applyShowsTheScenariosWorstCaseInItsVarColumn() throws Exception {
		// The trailing space ends the value, so a longer figure sharing the prefix does not match.
		expect("Market Scenario (Live Update) Var=-41,651.06 ", "Custom Scenario (Live Update) Var=-51,421.61 ");
	}

	/** The scenario's Price, Delta and Exposure at its underlying price: ALPHA 182.50 x 1.10 = 200.75; delta 200 + 1,000 x 0.74075 - 500 x -0.1875 = 1,034.50;
	 * 1,034.50 x 200.75 = 207,675.88. */
	@Test
	public void applyShowsTheScenariosPriceDeltaAndExposure() throws Exception {
		expect("Market Scenario (Live Update) Price=182.50 ", "Custom Scenario (Live Update) Price=200.75 ",
				"Custom Scenario (Live Update) Exposure Conv=207,675.88 ", "Custom Scenario (Live Update) Delta Sa=1,034.50 ");
	}

	@Test
	public void resetPutsTheScenarioBackToTheRealValues() throws Exception {
		PlotsTest.edt(() -> { BetaSettingsTest.find(frame, JButton.class, "Reset").doClick(); return null; });
		// After Reset, the scenario column matches the real 7,260.00.
		expect("Custom Scenario (Live Update) PnL Conv=7,260.00 ");
	}

	/** With the panel open, the tab picked shows its own card: Forex's underlyings; Bonds, which has no custom scenario, the notice (the panel kept Equity's rows). */
	@Test
	public void switchingTabsShowsThePickedTabsCard() throws Exception {
		MainView tabs = (MainView) BetaSettingsTest.first(frame, MainView.class);
		TabSwitchDrillTest.select(tabs, TabCategory.Forex);
		String[] shown = { "" };
		// fail throws with the last rows read, so a timeout reports them rather than a bare false.
		assertTrue(OnDemandTest.poll(() -> "All EUR EUR.USD USD ".equals(shown[0] = priceRows())) || fail(shown[0]));
		TabSwitchDrillTest.select(tabs, TabCategory.Bond);
		// Bonds lists no rows and shows the notice label instead.
		assertTrue(OnDemandTest.poll(() -> (shown[0] = priceRows()).isEmpty() && BetaSettingsTest.find(frame, JLabel.class, "A custom scenario is not available here.") != null) || fail(shown[0]));
	}

	/** The rows of the scenario table shown (its Price column), as the panel lists them. */
	private static String priceRows() {
		String rows = "";
		for (JTable t : PlotsTest.find(frame, JTable.class))
			for (int r = 0; t.isShowing() && t.getColumnCount() > 1 && "Price".equals(t.getColumnName(1)) && r < t.getRowCount(); r++)
				rows += t.getValueAt(r, 0) + " ";
		return rows;
	}

	/** Ticked on the Bonds tab, which has no custom scenario, the item opens no scenario panel (it threw NullPointerException out of PositionFilterPanel). */
	@Test
	public void tickedOnBondsOpensNoScenarioPanel() throws Exception {
		TabSwitchDrillTest.select((MainView) BetaSettingsTest.first(frame, MainView.class), TabCategory.Bond);
		// A second click is made if the first left the item unticked, so it ends ticked on Bonds
		// either way.
		assertTrue(PlotsTest.edt(() -> { JMenuItem item = BetaSettingsTest.menuItem(frame.getJMenuBar(), "Custom Scenario"); item.doClick(); if (!item.isSelected()) item.doClick(); return item.isSelected(); }));
	}

	/** Waits until ALPHA's row holds each column=value pair; fails with the row shown. */
	private static void expect(String... cells) throws Exception {
		PivotTable grid = ((MainView) BetaSettingsTest.first(frame, MainView.class)).getTabView().getPivotTable();
		String[] shown = { "" };
		// Each pair must be a substring of ALPHA's row. shown keeps the last read for the failure
		// message.
		assertTrue(OnDemandTest.poll(() -> java.util.Arrays.stream(cells).allMatch((shown[0] = alpha(grid))::contains)) || fail(shown[0]));
	}

	/** ALPHA's row as column=value pairs. */
	static String alpha(PivotTable grid) {
		String shown = "";
		// HTML tags are stripped from the headers, so names compare as plain text.
		for (int c = 0; c < grid.getGrid().getColumnCount(); c++)
			shown += grid.getGrid().getColumnName(c).replaceAll("<[^>]*>", "") + "=" + grid.getGrid().getValueAt(BetaSettingsTest.row(grid, "ALPHA"), c) + " ";
		return shown;
	}

	/**
	 * Declared boolean so that it can sit in an || expression. It never returns.
	 */
	static boolean fail(String shown) {
		throw new AssertionError(shown);
	}

	@BeforeClass
	public static void open() throws Exception {
		frame = PlotsTest.startSample();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
