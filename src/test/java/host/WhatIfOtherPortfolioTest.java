package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A what-if portfolio opened on an input whose first line is another portfolio (Other, 100 GAMMA) starts from Real's positions: GAMMA 500, not 100. */
public class WhatIfOtherPortfolioTest {

	@Test
	public void whatIfStartsFromReal() throws Exception {
		List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(Main.SAMPLE)));
		lines.add(1, "Other,U300003,1003,GAMMA,STK,EUR,,,,1,,100,61.20,61.18,61.22,1.08,55.40,1,0,0,0,,580,0.30,0.28,Industrials,Machinery,Engines,,,,DE,,,,60.75,");
		Path input = Files.write(Files.createTempFile("other", ".csv"), lines);
		Main.start("portfolio", input, "WhatIf");
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
	}
}
