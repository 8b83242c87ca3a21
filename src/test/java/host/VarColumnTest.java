package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import org.junit.Test;

import com.solvirix.riskNav.driver.RiskNavAdapterImpl;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** Metrics > Value Columns > Var (ticked for the Option Trader): Risk By Underlying's Var column holds each underlying's worst case
 * over its own positions' scan (no confidence from the feed: every move, -30..+30 % in 3 % steps) and follows the feed.
 * ALPHA at -30 %: 200 x -54.75 + 1,000 x (0.54 x -54.75 + 0.011 x 54.75^2 / 2) - 500 x (-0.37 x -54.75 + 0.010 x 54.75^2 / 2) = -41,651.06;
 * GAMMA 500 x -18.36 = -9,180 EUR, at 800: -14,688. */
public class VarColumnTest {

	@Test
	public void varColumnHoldsEachUnderlyingsWorstCase() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		assertEquals("-41,651.06", LiveFeedTest.waitForCell("ALPHA", "Var", "-41,651.06"));
		assertEquals("-9,180.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-9,180.00"));
		// The host adapter must be a HostAdapter whose feed is a FileRiskFeed, or the casts throw.
		FileRiskFeed feed = (FileRiskFeed) ((HostAdapter) Directory.getInstance().getIaAdapter()).getRiskFeed();
		// Contract 1003 is GAMMA; at 800 its worst case is 800 x -18.36 = -14,688.
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize(feed, "Real", 1003, 800));
		assertEquals("-14,688.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-14,688.00"));
	}
}
