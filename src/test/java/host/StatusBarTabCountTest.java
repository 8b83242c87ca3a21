package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.main.MainView;

/** The status bar counts the positions of the tab picked: Forex 3 (EUR.USD, the USD and EUR balances), Bonds 2. */
public class StatusBarTabCountTest {

	@Test
	public void theCountFollowsTheTab() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		TabSwitchDrillTest.select(view, TabCategory.Forex);
		// Waits for the label to name the new tab, so the exact check does not read the previous
		// tab's count.
		poll(() -> count(frame).startsWith("Included Forex"));
		assertEquals("Included Forex Positions: 3", edt(() -> count(frame)));
		TabSwitchDrillTest.select(view, TabCategory.Bond);
		poll(() -> count(frame).startsWith("Included Bonds"));
		assertEquals("Included Bonds Positions: 2", edt(() -> count(frame)));
	}

	/** The bar's load figures: the positions resolved over those the portfolio holds (12 rows of the sample's Real: 7 Equity, 3 Forex, 2 Bonds). */
	@Test
	public void theLoadedCountIsOfAllThePositions() throws Exception {
		JFrame frame = PlotsTest.startSample();
		// Waits for 12 resolved positions, then checks the total is 12 as well.
		poll(() -> loaded(frame).startsWith("(Loaded: 12 /"));
		assertEquals("(Loaded: 12 / 12)", edt(() -> loaded(frame)));
	}

	private static String loaded(JFrame frame) {
		// Searches the first status bar only; labels with null text are skipped.
		for (JLabel label : find(find(frame, PortfolioStatusBar.class).get(0), JLabel.class))
			if (label.getText() != null && label.getText().trim().startsWith("(Loaded"))
				return label.getText().trim();
		// An empty string keeps the poll waiting instead of failing on a missing label.
		return "";
	}

	/** The bar's count: its "Included ..." label and the number after it (on the EDT). */
	private static String count(JFrame frame) {
		List<JLabel> labels = find(find(frame, PortfolioStatusBar.class).get(0), JLabel.class);
		// Stops one short of the end, because the number is the label right after "Included ...".
		for (int i = 0; i + 1 < labels.size(); i++)
			if (labels.get(i).getText().trim().startsWith("Included"))
				return labels.get(i).getText().trim() + " " + labels.get(i + 1).getText().trim();
		return "";
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
