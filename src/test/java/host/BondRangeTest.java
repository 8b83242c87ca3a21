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

/** The check-risk pane of a bond order: Range 50 % draws the bonds' curve to +-50 %. */
public class BondRangeTest {

	@Test
	public void rangeWidensTheBondCurve() throws Exception {
		Path input = Files.createTempFile("bonds", ".csv");
		Files.write(input, Files.readAllLines(Paths.get(Main.SAMPLE)).stream()
				.filter(l -> l.startsWith("portfolio,") || l.contains(",BOND,")).collect(Collectors.toList()));
		Main.start("tps", input, "Order");
		assertTrue("UST 50,000 + ACME 20,000 at +30 %", OnDemandTest.poll(() -> Math.round(at(30)) == 20_885));
		PlotsTest.edt(() -> click("Range"));
		PlotsTest.edt(() -> click("50%"));
		// 50 % of UST 50,000 x 98.75 % + ACME 20,000 x 101.20 % = 24,687.5 + 10,120
		assertTrue("+50 %: 34,808", OnDemandTest.poll(() -> Math.round(at(50)) == 34_808));
	}

	/** The curve's value at the move (percent). */
	private static double at(double move) {
		for (Window w : Window.getWindows())
			for (TpsContentPane pane : PlotsTest.find(w, TpsContentPane.class))
				for (ChartPanel chart : PlotsTest.find(pane, ChartPanel.class)) {
					XYDataset d = chart.getChart().getXYPlot().getDataset(0);
					for (int s = 0; d != null && s < d.getSeriesCount(); s++)
						for (int i = 0; i < d.getItemCount(s); i++)
							if (Math.abs(d.getXValue(s, i) - move) < 1e-9) return d.getYValue(s, i);
				}
		return Double.NaN;
	}

	private static Void click(String text) {
		for (Window w : Window.getWindows())
			for (AbstractButton b : PlotsTest.find(w, AbstractButton.class))
				if (text.equals(b.getText())) b.doClick();
		return null;
	}
}
