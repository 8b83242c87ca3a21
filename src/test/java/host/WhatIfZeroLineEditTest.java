package host;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.Test;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** A what-if portfolio opened on an input whose Real GAMMA line has size 0 keeps that line as given (size 0, P&L 2,900 EUR x 1.08 = 3,132.00);
 * set to 100 it is priced at 100: P&L 100 x (61.20 - 55.40) = 580 EUR x 1.08 = 626.40 USD. */
public class WhatIfZeroLineEditTest {

	@Test
	public void aZeroLineResizedIsPricedAtItsNewSize() throws Exception {
		// A temp copy of the sample with GAMMA's size 500 turned to 0. If the sample's line ever
		// differs, nothing is replaced and the wait for 0 fails.
		Path input = Files.write(Files.createTempFile("zero", ".csv"), Files.readAllLines(Paths.get(Main.SAMPLE), StandardCharsets.UTF_8).stream()
				.map(r -> r.replace(",GAMMA,STK,EUR,,,,1,,500,", ",GAMMA,STK,EUR,,,,1,,0,")).collect(Collectors.toList()), StandardCharsets.UTF_8);
		Main.start("portfolio", input, "WhatIf");
		assertEquals("0", LiveFeedTest.waitForSize("GAMMA", "0"));
		// The zero line keeps its given P&L: 2,900 EUR x 1.08 = 3,132.00.
		assertEquals("3,132.00", LiveFeedTest.waitForCell("GAMMA", "PnL Conv", "3,132.00"));
		((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("WhatIf").editPositionSize(1003, 100);
		// At size 100: 100 x (61.20 - 55.40) = 580 EUR x 1.08 = 626.40.
		assertEquals("626.40", LiveFeedTest.waitForCell("GAMMA", "PnL Conv", "626.40"));
	}
}
