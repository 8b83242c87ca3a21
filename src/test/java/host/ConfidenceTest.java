/*
 * Starts the host on the sample's Real portfolio and waits until its session has a context. It
 * then sets the confidence on the event thread and checks that the host portfolio's confidence
 * index equals the enum's ordinal.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** The confidence level the user sets reaches the host's analysis of the window's portfolio. */
public class ConfidenceTest {

	@Test
	public void theConfidenceChosenReachesTheHost() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		Portfolio real = null;
		// The loop polls every 500 ms for up to 60 s, because the session and its context appear
		// asynchronously.
		for (long end = System.currentTimeMillis() + 60_000; (real == null || real.getContext() == null) && System.currentTimeMillis() < end; Thread.sleep(500)) {
			real = Messages.getObserver().getSessionByName("Real");
		}
		// The lambda needs an effectively final copy of the session.
		Portfolio session = real;
		SwingUtilities.invokeAndWait(() -> session.getController().setConfidence(Confidence.R995));
		assertEquals(Confidence.R995.ordinal(), ((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("Real").getConfidenceIndex());
	}
}
