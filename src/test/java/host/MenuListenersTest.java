package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** The window menu's first-commit listeners on the sample's Real window. */
public class MenuListenersTest {

	/**
	 * One window is shared by all tests, so each test must leave it as it found it.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void open() throws Exception {
		frame = PlotsTest.startSample();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}

	/** Options > Beta Weighted (ModeToggleListener) makes the session beta weighted: the dashboard shows its beta row; off again hides it, and the plot keeps its curve. */
	@Test
	public void betaWeightedShowsThePortfolioBetaRow() throws Exception {
		JMenuItem item = edt(() -> BetaSettingsTest.menuItem(frame, "Beta Weighted"));
		// The beta row must be absent before the toggle, or the check after it proves nothing.
		assertTrue("no beta row at start", !edt(MenuListenersTest::betaRowShows));
		edt(() -> { item.doClick(); return null; });
		assertTrue("Portfolio Beta row shown", poll(MenuListenersTest::betaRowShows));
		edt(() -> { item.doClick(); return null; });
		assertTrue("beta row hidden again", poll(() -> !betaRowShows()));
		// Counts every point of the showing charts; 21 or more means the curve is back.
		assertTrue("the plot's curve over -30..+30 % again", poll(() -> points() >= 21));
	}

	/** Options > Pause and Indicative, each ticked then unticked: the filter bar's Report combo takes input again, and the feed still reaches the grid (EUR: GAMMA's P&L 2,900). */
	@Test
	public void pauseAndIndicativeLeaveTheWindowLive() throws Exception {
		// Each item is clicked twice, so both end unticked; 1 s between clicks lets each toggle
		// take effect.
		for (String text : new String[] { "Pause", "Pause", "Indicative", "Indicative" }) {
			edt(() -> { BetaSettingsTest.menuItem(frame, text).doClick(); return null; });
			Thread.sleep(1000);
		}
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		JComboBox<?> reports = edt(() -> view.getTabView().getComponentFactory().getReportCombo());
		assertTrue("Report combo enabled", poll(reports::isEnabled));
		PlotCurrencyTest.choose("EUR");
		// The result is only asserted after USD is chosen again, so a failure does not leave EUR
		// for later tests.
		boolean eur = poll(() -> {
			PivotTable t = view.getTabView().getPivotTable();
			return BetaSettingsTest.row(t, "GAMMA") >= 0 && "2,900.00".equals(String.valueOf(t.getGrid().getValueAt(BetaSettingsTest.row(t, "GAMMA"), BetaSettingsTest.column(t, "PnL Conv"))));
		});
		PlotCurrencyTest.choose("USD"); // the settings outlive the test
		assertTrue("GAMMA's P&L in EUR", eur);
	}

	private static boolean betaRowShows() {
		for (JLabel l : find(frame, JLabel.class))
			if (l.isShowing() && l.getText() != null && l.getText().startsWith("Portfolio Beta"))
				return true;
		return false;
	}

	/**
	 * Counts the items of every series in every dataset of the showing charts.
	 */
	private static int points() {
		int n = 0;
		for (ChartView view : find(frame, ChartView.class))
			for (ChartPanel chart : view.isShowing() ? find(view, ChartPanel.class) : java.util.List.<ChartPanel>of()) {
				XYPlot plot = chart.getChart().getXYPlot();
				// Null datasets are skipped.
				for (int d = 0; d < plot.getDatasetCount(); d++)
					for (int s = 0; plot.getDataset(d) != null && s < plot.getDataset(d).getSeriesCount(); s++)
						n += plot.getDataset(d).getItemCount(s);
			}
		return n;
	}
}
