package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.view.main.ToolbarPanel;

/** The title line under the menu bar keeps the window's title, the portfolio's name, when the host's drill-down to EUR.USD shows the Forex tab's report. */
public class TitleTabTest {

	@Test
	public void theTitleKeepsThePortfolioNameAfterTheHostsDrillDownToForex() throws Exception {
		JFrame frame = PlotsTest.startSample();
		// Main.frame is the host's window; the drill-down is what selects the Forex tab.
		Main.frame.drillDown(5001);
		String title = null;
		// Polls every 300 ms for up to 30 s. The index check skips panes with no tab selected.
		for (long end = System.currentTimeMillis() + 30_000; !"Forex".equals(title) && System.currentTimeMillis() < end; Thread.sleep(300))
			title = edt(() -> {
				for (JTabbedPane tabs : find(frame, JTabbedPane.class))
					if (tabs.getSelectedIndex() >= 0 && "Forex".equals(tabs.getTitleAt(tabs.getSelectedIndex())))
						return "Forex";
				return null;
			});
		assertEquals("Forex", title);
		String line = null;
		// Keeps reading while the line is Real, for up to 5 s, so a later change still shows; Real
		// at the end passes.
		for (long end = System.currentTimeMillis() + 5_000; (line == null || "Real".equals(line)) && System.currentTimeMillis() < end; Thread.sleep(300)) // the report's change may come after the tab's
			line = edt(() -> find(find(frame, ToolbarPanel.class).get(0), JLabel.class).get(0).getText());
		assertEquals("Real", line); // was the report's tab, Forex
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
