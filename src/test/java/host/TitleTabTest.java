package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.view.main.ToolbarPanel;

/** The title line under the menu bar follows the window's tab: the host's drill-down to EUR.USD shows the Forex tab and its name. */
public class TitleTabTest {

	@Test
	public void theTitleNamesTheForexTabAfterTheHostsDrillDown() throws Exception {
		JFrame frame = PlotsTest.startSample();
		Main.frame.drillDown(5001);
		String title = null;
		for (long end = System.currentTimeMillis() + 30_000; !"Forex".equals(title) && System.currentTimeMillis() < end; Thread.sleep(300))
			title = edt(() -> find(find(frame, ToolbarPanel.class).get(0), JLabel.class).get(0).getText());
		assertEquals("Forex", title); // was the Forex report's cube name, Equities
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
