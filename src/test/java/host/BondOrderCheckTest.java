/*
 * Writes a temporary input holding only the sample's portfolio and bond lines and starts the
 * check-risk window on it as Order. It then changes the order's sizes through the host adapter and
 * turns on With Portfolio, polling the curve's value at +30 % after each step. at30 and click walk
 * every window's components.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.riskNav.TpsContentPane;
import com.solvirix.riskNav.util.Messages;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** The check-risk pane of a bond order follows the order's sizes, and With Portfolio adds the real bonds. */
public class BondOrderCheckTest {

	@Test
	public void theBondCurveFollowsTheOrder() throws Exception {
		Path input = Files.createTempFile("bonds", ".csv");
		// Keeps lines that start with "portfolio," plus every line with a BOND field.
		Files.write(input, Files.readAllLines(Paths.get(Main.SAMPLE)).stream()
				.filter(l -> l.startsWith("portfolio,") || l.contains(",BOND,")).collect(Collectors.toList()));
		Main.start("tps", input, "Order"); // the order starts as UST 50,000 and ACME 20,000
		// 30 % of (50,000 x 98.75 % + 20,000 x 101.20 %) = 30 % of 69,615 = 20,884.5, rounded to
		// 20,885.
		assertTrue("UST 50,000 + ACME 20,000", OnDemandTest.poll(() -> Math.round(at30()) == 20_885));
		HostAdapter host = (HostAdapter) Directory.getInstance().getIaAdapter();
		host.getPortfolio("Order").editPositionSize(4001, 10_000); // the host's order: UST 10,000
		host.getPortfolio("Order").editPositionSize(4002, 0);
		// 30 % x 10,000 x 98.75 % = 2,962.5, rounded to 2,963.
		assertTrue("30 % of UST 10,000 x 98.75 %", OnDemandTest.poll(() -> Math.round(at30()) == 2_963));
		PlotsTest.edt(() -> click(Messages.localize("WithPortfolio")));
		// 30 % of (60,000 x 98.75 % + 20,000 x 101.20 %) = 30 % of 79,490 = 23,847.
		assertTrue("with Real: UST 60,000 + ACME 20,000", OnDemandTest.poll(() -> Math.round(at30()) == 23_847));
	}

	/** The curve's value at +30 %. */
	private static double at30() {
		// The first point at exactly x = 30 in any series of any chart in any check-risk pane; NaN
		// when there is none, which Math.round turns to 0, so the polls keep waiting.
		for (Window w : Window.getWindows())
			for (TpsContentPane pane : PlotsTest.find(w, TpsContentPane.class))
				for (ChartPanel chart : PlotsTest.find(pane, ChartPanel.class)) {
					XYDataset d = chart.getChart().getXYPlot().getDataset(0);
					for (int s = 0; d != null && s < d.getSeriesCount(); s++)
						for (int i = 0; i < d.getItemCount(s); i++)
							if (d.getXValue(s, i) == 30d) return d.getYValue(s, i);
				}
		return Double.NaN;
	}

	/**
	 * Clicks every button with this text in every window, hidden ones included.
	 */
	private static Void click(String text) {
		for (Window w : Window.getWindows())
			for (AbstractButton b : PlotsTest.find(w, AbstractButton.class))
				if (text.equals(b.getText())) b.doClick();
		return null;
	}
}
