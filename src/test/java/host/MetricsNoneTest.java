/*
 * Starts the sample window and clicks Metrics > Position Risk > None, expecting Delta to lose its
 * tick. It then ticks Delta Dollars and waits for ALPHA's Exposure Conv cell to reach the expected
 * value. Finally it checks that Delta is still unticked.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.AfterClass;
import org.junit.Test;

/** Metrics > Position Risk > None unticks the menu's items as it drops their columns; Delta Dollars ticked again shows ALPHA's Exposure Conv 168,812.50 (delta 925 x 182.50). */
public class MetricsNoneTest {

	@Test
	public void noneUnticksTheItems() throws Exception {
		JFrame frame = PlotsTest.startSample();
		// Position Risk is a submenu, so the found item is cast to JMenu to reach its own items.
		JMenu risk = (JMenu) edt(() -> BetaSettingsTest.menuItem(frame, "Position Risk"));
		assertTrue("Delta ticked at start", edt(() -> PlotsTest.item(risk, "Delta").isSelected()));
		edt(() -> { PlotsTest.item(risk, "None").doClick(); return null; });
		assertTrue("Delta unticked after None", poll(() -> !PlotsTest.item(risk, "Delta").isSelected()));
		edt(() -> { PlotsTest.item(risk, "Delta Dollars").doClick(); return null; });
		assertEquals("168,812.50", LiveFeedTest.waitForCell("ALPHA", "Exposure Conv", "168,812.50"));
		// Checked once with no poll, after the cell wait above: ticking Delta Dollars must not
		// bring back Delta's tick.
		assertTrue("Delta still unticked", edt(() -> !PlotsTest.item(risk, "Delta").isSelected()));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
