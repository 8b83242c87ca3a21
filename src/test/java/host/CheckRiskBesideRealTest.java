/*
 * Checks that widening the range of a check-risk pane leaves the Real portfolio window's own curve
 * as it is. The test starts the host on the sample's Real portfolio and waits for that window's
 * curve. It then cuts the host's Order portfolio down to one position and, on the event thread,
 * opens a pane comparing it with Real in a frame of its own. After Range and 50 % are clicked in
 * the pane, the pane reaches +50 %. window(), which skips every window holding a TpsContentPane,
 * must still find the +30 % point and no +50 % point.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.riskNav.TpsContentPane;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskenv.impl.HostPortfolio;

/** The check-risk pane of 100 ALPHA against Real beside the Real window: the pane's Range 50 % leaves the window's curve as it is. */
public class CheckRiskBesideRealTest {

	@Test
	public void paneRangeKeepsTheRealWindow() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		HostAdapter host = (HostAdapter) Directory.getInstance().getIaAdapter();
		assertTrue("Real window +30 %: 250,931", OnDemandTest.poll(() -> window(30).contains(250_931L)));
		HostPortfolio order = host.getPortfolio("Order");
		for (int conid : order.getConidSet()) order.editPositionSize(conid, conid == 1001 ? 100 : 0); // the host's order: 100 ALPHA
		JFrame pane = PlotsTest.edt(() -> { // the host checks it against the real portfolio
			JFrame frame = new JFrame("Price scan");
			frame.setContentPane(nav.createTpsContentPane(order, host.getPortfolio("Real")));
			frame.pack();
			frame.setVisible(true);
			return frame;
		});
		// 100 x 182.50 x 30 % = 5,475: the order's value at +30 %.
		assertTrue("pane +30 %: order 5,475", OnDemandTest.poll(() -> BondRangeTest.at(30).contains(5_475L)));
		// Only buttons inside the pane are searched, so no Range button of the Real window is
		// clicked.
		PlotsTest.edt(() -> { for (AbstractButton b : PlotsTest.find(pane, AbstractButton.class)) if ("Range".equals(b.getText())) b.doClick(); return null; });
		PlotsTest.edt(() -> BondRangeTest.click("50%"));
		assertTrue("pane +50 %: order 9,125", OnDemandTest.poll(() -> BondRangeTest.at(50).contains(9_125L)));
		// An empty +50 % list shows that the window's scan was not widened along with the pane's.
		assertTrue("Real window +30 %: 250,931", OnDemandTest.poll(() -> window(30).contains(250_931L) && window(50).isEmpty()));
	}

	/** The values at the move of the plots in the portfolio windows (not the pane). */
	static List<Long> window(double move) {
		List<Long> values = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing() && PlotsTest.find(w, TpsContentPane.class).isEmpty())
				for (ChartPanel chart : PlotsTest.find(w, ChartPanel.class))
					if (chart.getChart().getPlot() instanceof XYPlot) {
						// Only the first dataset is read. The x values are matched within 1e-9,
						// and the y values are rounded to long so they compare with the long
						// literals in the assertions.
						XYDataset d = chart.getChart().getXYPlot().getDataset(0);
						for (int s = 0; d != null && s < d.getSeriesCount(); s++)
							for (int i = 0; i < d.getItemCount(s); i++)
								if (Math.abs(d.getXValue(s, i) - move) < 1e-9) values.add(Math.round(d.getYValue(s, i)));
					}
		return values;
	}
}
