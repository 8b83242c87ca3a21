package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.Test;

/** Var (Risk By Underlying) of a portfolio held in two accounts: BETA and its option (1002, 2003) in U200002, the rest in U100001.
 * The window's All selection reaches both accounts' rows: ALPHA -41,651.06, GAMMA 500 x -18.36 = -9,180 EUR, as on the sample. */
public class VarTwoAccountsTest {

	@Test
	public void varReachesBothAccountsRows() throws Exception {
		Main.start("portfolio", input(), "Real");
		// The sample's figures, so the rows moved to U200002 are still reached.
		assertEquals("-41,651.06", LiveFeedTest.waitForCell("ALPHA", "Var", "-41,651.06"));
		assertEquals("-9,180.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-9,180.00"));
	}

	/** The sample with BETA and its option in U200002 */
	static Path input() throws Exception {
		return Files.write(Files.createTempFile("accounts", ".csv"), Files.readAllLines(Paths.get(Main.SAMPLE)).stream()
				.map(l -> l.matches("Real,U100001,(1002|2003),.*") ? l.replace("U100001", "U200002") : l).collect(Collectors.toList()));
	}
}
