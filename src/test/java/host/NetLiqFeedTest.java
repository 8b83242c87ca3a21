/*
 * Starts the host on the sample and waits for a showing label that reads 260,883. It then reports
 * to the window's position observer that contract 1003 in Real now holds 800, and waits for
 * 280,712. The change is built on the host's file feed and delivered by a direct call to the
 * observer, not through the UI.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.JLabel;

import org.junit.Test;

import com.solvirix.riskNav.driver.RiskNavAdapterImpl;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** The dashboard's Net Liq follows the feed: GAMMA 500 -> 800 adds 300 x 61.20 EUR x 1.08 = 19,828.80 USD to 260,883. */
public class NetLiqFeedTest {

	@Test
	public void netLiqFollowsAPositionChange() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		assertTrue("Net Liq at start", OnDemandTest.poll(() -> shows(Window.getWindows(), "260,883")));
		FileRiskFeed feed = (FileRiskFeed) ((HostAdapter) Directory.getInstance().getIaAdapter()).getRiskFeed();
		// Contract 1003 is GAMMA's position; 800 is its new size.
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize(feed, "Real", 1003, 800));
		assertTrue("Net Liq after the change", OnDemandTest.poll(() -> shows(Window.getWindows(), "280,712")));
	}

	private static boolean shows(Component[] cs, String text) {
		// Depth-first over any component array. A match needs a showing JLabel whose trimmed text
		// equals the value exactly, so "260,883.00" would not count.
		for (Component c : cs) {
			if (c.isShowing() && c instanceof JLabel && text.equals(String.valueOf(((JLabel) c).getText()).trim())
					|| c instanceof Container && shows(((Container) c).getComponents(), text)) return true;
		}
		return false;
	}
}
