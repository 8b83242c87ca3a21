package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Var (Risk By Underlying) of Real when the input's first line is another account's portfolio (Other, U300003, 100 GAMMA):
 * the host's current account is the opened portfolio's, so Real shows ALPHA -41,651.06, GAMMA 500 x -18.36 = -9,180 EUR, as on the sample. */
public class VarOtherPortfolioTest {

	@Test
	public void varOfTheOpenedPortfolio() throws Exception {
		Main.start("portfolio", input(), "Real");
		// Same figures as on the sample, so Other's 100 GAMMA is not added to Real's 500.
		assertEquals("-41,651.06", LiveFeedTest.waitForCell("ALPHA", "Var", "-41,651.06"));
		assertEquals("-9,180.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-9,180.00"));
	}

	/** The sample with a first line of another portfolio: Other, U300003, 100 GAMMA */
	static Path input() throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(Main.SAMPLE)));
		// Inserted at index 1, after the header, so it becomes the first data line; it holds the
		// same contract, 1003, as Real's GAMMA.
		lines.add(1, "Other,U300003,1003,GAMMA,STK,EUR,,,,1,,100,61.20,61.18,61.22,1.08,55.40,1,0,0,0,,580,0.30,0.28,Industrials,Machinery,Engines,,,,DE,,,,60.75,");
		return Files.write(Files.createTempFile("other", ".csv"), lines);
	}
}
