package host;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** The window follows the feed: a position's new size shows in the Equity grid without Refresh. */
public class LiveFeedTest {

	@Test
	public void feedSizeChangeShowsInTheGrid() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// Baseline before the feed changes.
		assertEquals("500", waitForSize("GAMMA", "500"));
		FileRiskFeed feed = (FileRiskFeed) ((HostAdapter) Directory.getInstance().getIaAdapter()).getRiskFeed();
		// Resizes contract 1003 to 800. The next line expects GAMMA's Size cell to read 800.
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize(feed, "Real", 1003, 800));
		assertEquals("800", waitForSize("GAMMA", "800"));
	}

	/** The Size cell of the row, once it shows the expected text (or after 60 s). */
	static String waitForSize(String caption, String expected) throws Exception {
		return waitForCell(caption, "Size", expected);
	}

	/** The cell of the row in the named column, once it shows the expected text (or after 60 s). */
	static String waitForCell(String caption, String column, String expected) throws Exception {
		String[] size = { null };
		// Stops on a match or at the deadline. Then the last text seen is returned, or null if the
		// cell never showed, so the caller's assertEquals reports the mismatch.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !expected.equals(size[0]);) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// Only visible windows, and only the first PivotTable in each.
					PivotTable t = w.isVisible() ? find(w) : null;
					PivotModel m = t == null ? null : t.getModel();
					for (int r = 0; m != null && r < m.getRowCount(); r++) {
						MyMember member = m.getMemberAt(r, 0);
						// Columns are matched by header name. If several rows carry the caption,
						// the last one read wins.
						for (int c = 0; member != null && caption.equals(member.getCaption()) && c < t.getGrid().getColumnCount(); c++) {
							if (column.equals(t.getGrid().getColumnName(c))) {
								// String.valueOf turns a null cell into "null", which never equals
								// an expected value.
								size[0] = String.valueOf(t.getGrid().getValueAt(r, c));
							}
						}
					}
				}
			});
		}
		return size[0];
	}

	/**
	 * Depth-first; returns the first PivotTable, c itself included.
	 */
	private static PivotTable find(Component c) {
		if (c instanceof PivotTable) {
			return (PivotTable) c;
		}
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			PivotTable t = find(k);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
