package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** Options > Custom Scenario, ALPHA's price +10 %, Apply: the scenario's curve beside the real one, its scans taken at the scenario's prices, not on the Bonds tab's plot; Close takes it away. */
public class CustomScenarioCurveTest {

	private static JFrame frame;

	@Test
	public void applyDrawsTheScenariosCurveAndCloseTakesItAway() throws Exception {
		edt(() -> { BetaSettingsTest.menuItem(frame.getJMenuBar(), "Custom Scenario").doClick(); return null; });
		// Waits for the scenario table; ALPHA's Price cell takes "10", meaning +10 %.
		poll(() -> {
			for (JTable t : find(frame, JTable.class))
				for (int r = 0; t.isShowing() && t.getColumnCount() > 1 && "Price".equals(t.getColumnName(1)) && r < t.getRowCount(); r++)
					if ("ALPHA".equals(String.valueOf(t.getValueAt(r, 0)))) {
						t.setValueAt("10", r, 1);
						return true;
					}
			return false;
		});
		// Summed, the +30 % figures below give 268,990.3 and the -30 % ones -210,900.5. These
		// print as 268990 and -210901.
		edt(() -> { BetaSettingsTest.find(frame, JButton.class, "Apply").doClick(); return null; });
		// ALPHA at 200.75 (its options' delta + gamma x 18.25): +30 % ALPHA 12,045, C 190 64,560.5, P 170 -3,421.5 beside BETA -18,454.5,
		// GAMMA 9,914.4, BETA C 420 41,785.4, IDX 162,561; -30 %: -12,045, -24,662.8, -14,713.7, 18,454.5, -9,914.4, -5,458.1, -162,561
		assertEquals("-30:-210901 0:0 30:268990", curve(60_000, "-30:-210901 0:0 30:268990"));
		// the Bonds tab has no custom scenario: its plot draws no Equity scenario curve; back on Equity the curve is drawn again
		MainView tabs = (MainView) BetaSettingsTest.first(frame, MainView.class);
		TabSwitchDrillTest.select(tabs, TabCategory.Bond);
		// 30 s is enough to confirm an absence, because the wait ends early once the curve reads
		// as expected.
		assertEquals("", curve(30_000, ""));
		TabSwitchDrillTest.select(tabs, TabCategory.Equity);
		assertEquals("-30:-210901 0:0 30:268990", curve(60_000, "-30:-210901 0:0 30:268990"));
		edt(() -> { BetaSettingsTest.find(frame, JButton.class, "Close").doClick(); return null; });
		assertEquals("", curve(30_000, ""));
	}

	/** The custom scenario's curve (ChartView.REGULAR_SERIES) at -30, 0 and +30 %, once it reads as expected or the time is up. */
	private static String curve(long millis, String expected) throws Exception {
		String curve = null;
		// Reads on the EDT every 300 ms. On timeout the last reading is returned, so assertEquals
		// shows it.
		for (long end = System.currentTimeMillis() + millis; !expected.equals(curve) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				// Dataset 2 of the first ChartView's plot.
				XYDataset d = find(find(frame, ChartView.class).get(0), ChartPanel.class).get(0).getChart().getXYPlot().getDataset(2);
				// n is the last index. With no dataset, no series or a single point, the curve
				// reads as "", the same as no curve.
				int n = d == null || d.getSeriesCount() == 0 ? 0 : d.getItemCount(0) - 1;
				// The first, middle and last points; the middle one is the 0 % move.
				return n <= 0 ? "" : String.format("%.0f:%.0f %.0f:%.0f %.0f:%.0f", d.getXValue(0, 0), d.getYValue(0, 0), d.getXValue(0, n / 2),
						d.getYValue(0, n / 2), d.getXValue(0, n), d.getYValue(0, n));
			});
		return curve;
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
