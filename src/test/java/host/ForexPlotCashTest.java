package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** The Forex tab's plot: the EUR.USD pair and the EUR balance move with the euro, the dollar balance of a dollar account does not. */
public class ForexPlotCashTest {

	@Test
	public void theForexCurveHoldsThePairAndTheEuroBalanceOnly() throws Exception {
		JFrame frame = PlotsTest.startSample();
		Main.frame.drillDown(5001); // EUR.USD: the Forex tab
		// +30 %: 25,000 x 1.0845 x 0.3 = 8,133.75 (pair) + 12,000 x 1.08 x 0.3 = 3,888 (EUR balance); the USD balance adds 0 (it added 45,000)
		String expected = "-12022..12022";
		String curve = curve(frame, expected, 40_000);
		assertEquals(expected, curve);
		PlotsTest.close();
	}

	/** The first drawn curve of the Forex plot as "y at -30 %..y at +30 %", polled until it reads as expected or the time runs out. */
	static String curve(JFrame frame, String expected, long millis) throws Exception {
		String curve = "";
		// Polls every 300 ms until the curve reads as expected or the time runs out.
		for (long end = System.currentTimeMillis() + millis; !curve.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				for (ChartView view : find(frame, ChartView.class)) {
					// Only a showing chart view counts; its first ChartPanel's first dataset is
					// read.
					XYDataset d = view.isShowing() ? find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDataset(0) : null;
					for (int k = 0; d != null && k < d.getSeriesCount(); k++)
						if (d.getItemCount(k) > 0)
							return String.format("%.0f..%.0f", d.getYValue(k, 0), d.getYValue(k, d.getItemCount(k) - 1));
				}
				return "";
			});
		return curve;
	}
}
