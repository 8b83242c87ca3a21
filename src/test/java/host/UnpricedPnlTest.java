package host;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** A position without price (ZETA) leaves the Equity grid's All row a number: 7,260 - 1,265 + 3,132 + 4,025 = 13,152.00, its own P&L NaN and flagged so. */
public class UnpricedPnlTest {

	@Test
	public void anUnpricedPositionsPnlStaysOutOfTheTotal() throws Exception {
		Path input = Files.createTempFile("zeta", ".csv");
		List<String> rows = Files.readAllLines(Paths.get(Main.SAMPLE), StandardCharsets.UTF_8);
		// ZETA, 100 shares, with its price fields left empty.
		rows.add("Real,U100001,1004,ZETA,STK,USD,,,,1,,100,,,,1,50.00,1,0,0,0,,,,,Technology,Computers,Hardware,,,,US,,,,,");
		Files.write(input, rows, StandardCharsets.UTF_8);
		Main.start("portfolio", input, "Real");
		// Waits for ZETA's row first, so the total below already includes the unpriced position.
		assertEquals("100", LiveFeedTest.waitForSize("ZETA", "100"));
		assertEquals("13,152.00", LiveFeedTest.waitForCell("All", "PnL Conv", "13,152.00"));
	}
}
