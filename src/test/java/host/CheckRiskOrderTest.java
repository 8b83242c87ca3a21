/*
 * Writes a temporary copy of the sample that keeps only the lines starting with "portfolio," and
 * the lines holding ",BOND,". It then starts the host in tps mode on that file and reads the value
 * at exactly +30 % from every TpsContentPane chart.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.riskNav.TpsContentPane;

/** The check-risk pane shows the tab of the order's contract: an order in bonds draws the bonds' curve. */
public class CheckRiskOrderTest {

	@Test
	public void anOrderInBondsShowsTheBondsCurve() throws Exception {
		Path input = Files.createTempFile("bonds", ".csv");
		Files.write(input, Files.readAllLines(Paths.get(Main.SAMPLE)).stream()
				.filter(l -> l.startsWith("portfolio,") || l.contains(",BOND,")).collect(Collectors.toList()));
		Main.start("tps", input, "Order");
		// The value is held in a one-element array so the lambda can write it.
		double[] at30 = { Double.NaN };
		OnDemandTest.poll(() -> {
			for (Window w : Window.getWindows())
				for (TpsContentPane pane : PlotsTest.find(w, TpsContentPane.class))
					for (ChartPanel chart : PlotsTest.find(pane, ChartPanel.class)) {
						XYDataset d = chart.getChart().getXYPlot().getDataset(0);
						for (int s = 0; d != null && s < d.getSeriesCount(); s++)
							for (int i = 0; i < d.getItemCount(s); i++)
								if (d.getXValue(s, i) == 30d)
									at30[0] = d.getYValue(s, i);
					}
			// 30 % x (49,375 + 20,240) = 20,884.5, which Math.round takes to 20,885. The poll's
			// result is not checked; the assertEquals below reports the value actually read.
			return Math.round(at30[0]) == 20_885;
		});
		assertEquals("30 % of UST 50,000 x 98.75 % + ACME 20,000 x 101.20 %", 20_884.5, at30[0], 1);
	}
}
