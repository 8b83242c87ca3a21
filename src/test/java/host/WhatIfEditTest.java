package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import org.junit.Test;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** A size the user sets on a what-if position (the host's editPositionSize) shows in the what-if grid without Refresh. */
public class WhatIfEditTest {

	@Test
	public void whatIfSizeEditShowsInTheGrid() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		// Waiting for the starting 500 first means the edit below lands on a grid that already
		// shows the what-if positions.
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
		((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("WhatIf").editPositionSize(1003, 800);
		// 1003 is GAMMA's contract. No Refresh is pressed, so the grid must take up the edit by
		// itself.
		assertEquals("800", LiveFeedTest.waitForSize("GAMMA", "800"));
	}
}
