package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import org.junit.Test;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** A what-if portfolio's Var column holds its underlyings' worst cases as the real one's does (GAMMA 500 x -18.36 = -9,180 EUR)
 * and follows its edits (650 x -18.36 = -11,934). */
public class WhatIfVarTest {

	@Test
	public void whatIfVarColumnHoldsTheWorstCases() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		// 500 x -18.36 = -9,180.00.
		assertEquals("-9,180.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-9,180.00"));
		((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("WhatIf").editPositionSize(1003, 650);
		// 1003 is GAMMA. At the new size, 650 x -18.36 = -11,934.00, so Var follows the size in
		// proportion.
		assertEquals("-11,934.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-11,934.00"));
	}
}
