/*
 * Opens the sample window, waits for GAMMA's size, ticks View > Charts and reads GAMMA's slice
 * from the pie on screen. It then unticks Charts and checks that the grid is back.
 */
package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

import com.solvirix.riskNav.pie.PieChartPanel;
import com.solvirix.riskNav.pie.PieSlice;
import com.solvirix.riskNav.pie.RiskPieDataset;

/** View > Charts shows the pie of the grid's rows with the grid's figures (GAMMA, in EUR: 2,900 P&L and 500 x 61.20 at 1.08 -> 3,132 / 33,048 USD) and hides it again. */
public class ChartsPieTest {

	@Test
	public void chartsShowsThePieWithTheGridsFiguresAndHidesIt() throws Exception {
		JFrame frame = PlotsTest.startSample();
		// Waits for the live feed to give GAMMA 500 so that the slice figures are final.
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
		edt(() -> {
			item(frame.getJMenuBar().getMenu(1), "Charts").doClick();
			return null;
		});
		String[] gamma = { "" };
		OnDemandTest.poll(() -> {
			for (PieChartPanel pie : find(frame, PieChartPanel.class)) {
				RiskPieDataset slices = pie.getPieState();
				// Slices of a pie that is not showing are skipped.
				for (String key : pie.isShowing() ? slices.getKeys() : new java.util.ArrayList<String>()) {
					PieSlice s = slices.getPosition(key);
					if ("GAMMA".equals(s.getCaption()))
						gamma[0] = String.format("%.2f / %.2f", s.getPnl(), s.getEquity());
				}
			}
			return "3132.00 / 33048.00".equals(gamma[0]);
		});
		// The poll's own result is not checked; this assert reports the last reading.
		assertEquals("GAMMA's slice: P&L / delta dollars", "3132.00 / 33048.00", gamma[0]);
		edt(() -> {
			item(frame.getJMenuBar().getMenu(1), "Charts").doClick();
			return null;
		});
		assertTrue("the grid again, no pie", OnDemandTest.poll(() -> find(frame, PieChartPanel.class).stream().noneMatch(PieChartPanel::isShowing)
				&& find(frame, com.solvirix.pivot.PivotTable.class).get(0).isShowing()));
	}
}
