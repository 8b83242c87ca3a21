package host;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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
		// The same 20,885 as for this order at +30 % before the range changes.
		assertTrue("UST 50,000 + ACME 20,000 at +30 %", OnDemandTest.poll(() -> at(30).contains(20_885L)));
		PlotsTest.edt(() -> click("Range"));
		PlotsTest.edt(() -> click("50%"));
		// 50 % of UST 50,000 x 98.75 % + ACME 20,000 x 101.20 % = 24,687.5 + 10,120
		assertTrue("+50 %: 34,808", OnDemandTest.poll(() -> at(50).contains(34_808L)));
	}

	/** The pane's curves' values at the move (percent), rounded. */
	static List<Long> at(double move) {
		List<Long> values = new ArrayList<>();
		for (Window w : Window.getWindows())
			for (TpsContentPane pane : PlotsTest.find(w, TpsContentPane.class))
				for (ChartPanel chart : PlotsTest.find(pane, ChartPanel.class))
					for (int k : new int[] { 0, 7 }) { // the curves of the order and of the base (ChartView.SECONDARY_OFFSET)
						XYDataset d = chart.getChart().getXYPlot().getDataset(k);
						for (int s = 0; d != null && s < d.getSeriesCount(); s++)
							for (int i = 0; i < d.getItemCount(s); i++)
								if (Math.abs(d.getXValue(s, i) - move) < 1e-9) values.add(Math.round(d.getYValue(s, i)));
					}
		// The values of both curves go into one list, so contains passes when either curve has the
		// value.
		return values;
	}

	static Void click(String text) {
		for (Window w : Window.getWindows())
			for (AbstractButton b : PlotsTest.find(w, AbstractButton.class))
				if (w.isShowing() && text.equals(b.getText())) b.doClick(); // not a closed window's
		return null;
	}
}
