package host;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** A what-if portfolio opened on an input whose Real GAMMA line has size 0 keeps that line as given: size 0, P&L 2,900 EUR x 1.08 = 3,132.00. */
public class WhatIfZeroLineTest {

	@Test
	public void aZeroLineIsCopiedAsGiven() throws Exception {
		Path input = Files.createTempFile("zero", ".csv");
		List<String> rows = Files.readAllLines(Paths.get(Main.SAMPLE), StandardCharsets.UTF_8);
		Files.write(input, rows.stream().map(r -> r.replace(",GAMMA,STK,EUR,,,,1,,500,", ",GAMMA,STK,EUR,,,,1,,0,")).collect(Collectors.toList()), StandardCharsets.UTF_8);
		Main.start("portfolio", input, "WhatIf");
		assertEquals("0", LiveFeedTest.waitForSize("GAMMA", "0"));
		assertEquals("3,132.00", LiveFeedTest.waitForCell("GAMMA", "PnL Conv", "3,132.00"));
	}
}
