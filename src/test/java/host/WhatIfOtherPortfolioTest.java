package host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A what-if portfolio opened on an input whose first line is another portfolio (Other, 100 GAMMA) starts from Real's positions: GAMMA 500, not 100. */
public class WhatIfOtherPortfolioTest {

	@Test
	public void whatIfStartsFromReal() throws Exception {
		Main.start("portfolio", VarOtherPortfolioTest.input(), "WhatIf");
		// 500 is Real's GAMMA size. 100 would mean the input's first line, Other's, was taken
		// instead.
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
	}
}
