/*
 * Starts the sample, selects the Bonds tab and sets each showing combo box that offers Portfolio
 * Value to it. It then polls for up to 30 seconds the y value at x = 0 in the first dataset of the
 * first showing chart view.
 */
package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** The Bonds tab's plot in money: a bond's price is quoted in percent of its face. */
public class BondPlotTest {

	@Test
	public void theBondsPortfolioValueAtNoMoveIsTheBondsValue() throws Exception {
		JFrame frame = PlotsTest.startSample();
		edt(() -> {
			MainView tabs = find(frame, MainView.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab("Bonds"));
			return null;
		});
		// Fixed pause so the Bonds tab's combo boxes can be showing; the isShowing check below
		// skips those still hidden.
		Thread.sleep(2000);
		edt(() -> {
			for (JComboBox<?> box : find(frame, JComboBox.class))
				for (int i = 0; box.isShowing() && i < box.getItemCount(); i++)
					if (String.valueOf(box.getItemAt(i)).trim().equals("Portfolio Value"))
						box.setSelectedIndex(i);
			return null;
		});
		double atZero = Double.NaN;
		// Stops at a rounded 69,615 or after 30 s; 49,375 + 20,240 = 69,615, and the assertion
		// allows 0.5 either way.
		for (long end = System.currentTimeMillis() + 30_000; Math.round(atZero) != 69_615 && System.currentTimeMillis() < end; Thread.sleep(300))
			atZero = edt(() -> {
				for (ChartView view : find(frame, ChartView.class))
					if (view.isShowing()) {
						XYDataset d = find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDataset(0);
						for (int s = 0; d != null && s < d.getSeriesCount(); s++)
							for (int i = 0; i < d.getItemCount(s); i++)
								if (d.getXValue(s, i) == 0d)
									return d.getYValue(s, i);
					}
				return Double.NaN;
			});
		assertEquals("UST 50,000 x 98.75 % + ACME 20,000 x 101.20 %", 69_615d, atZero, 0.5);
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
