package host;

import static org.junit.Assert.assertEquals;

import java.nio.file.Paths;

import org.junit.Test;

import com.solvirix.riskNav.driver.RiskNavAdapterImpl;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** Metrics > Value Columns > Var: the All row is the worst of the underlyings' worst cases in the base currency (US dollars),
 * each row keeping its own currency. GAMMA at 50,000: 50,000 x -18.36 = -918,000 EUR (its row) = -991,440 USD at 1.08 (All),
 * worse than IDX's -162,561 USD. */
public class VarAllCurrencyTest {

	@Test
	public void allRowComparesTheWorstCasesInTheBaseCurrency() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// Starts from GAMMA's loaded worst case, 500 x -18.36, before the resize.
		assertEquals("-9,180.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-9,180.00"));
		FileRiskFeed feed = (FileRiskFeed) ((HostAdapter) Directory.getInstance().getIaAdapter()).getRiskFeed();
		// Resizes contract 1003, GAMMA, to 50,000 in the file feed and passes the change to the
		// window's observer.
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize(feed, "Real", 1003, 50_000));
		assertEquals("-918,000.00", LiveFeedTest.waitForCell("GAMMA", "Var", "-918,000.00"));
		// -918,000 EUR x 1.08 = -991,440 USD, worse than IDX's row, so it becomes All.
		assertEquals("-991,440.00", LiveFeedTest.waitForCell("All", "Var", "-991,440.00"));
	}
}
