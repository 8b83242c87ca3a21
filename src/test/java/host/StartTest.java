/*
 * Starts the host on Real and polls every 500 ms for up to 90 seconds, collecting on the event
 * thread the captions of the row members of every PivotTable in every window until ALPHA, BETA and
 * GAMMA appear. It then selects the Forex tab on each showing MainView and, in a second
 * event-thread task, checks that at least one view's report is of the Forex category and its pivot
 * table now sits inside the selected tab's component.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The host's start on the sample: the portfolio window's Equity grid shows the sample's stocks; the Forex tab takes the grid. */
public class StartTest {

	@Test
	public void opensThePortfolioWindowWithTheSamplesStocksInItsGrid() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		List<String> stocks = Arrays.asList("ALPHA", "BETA", "GAMMA");
		Set<String> shown = new HashSet<>();
		// shown accumulates over passes, so stocks seen in different passes all count.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && !shown.containsAll(stocks);) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					collect(w, shown);
				}
			});
		}
		assertTrue("grid rows: " + shown, shown.containsAll(stocks));
		// selecting the Forex tab moves the one grid there, with the tab's report
		List<MainView> views = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				findViews(w, views);
			}
			views.forEach(v -> v.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.Forex)));
		});
		boolean[] moved = new boolean[1];
		// Runs in a separate invokeAndWait, so events posted while the tab changed are handled
		// before this check.
		SwingUtilities.invokeAndWait(() -> moved[0] = views.stream().anyMatch(v -> v.getTabView().getReport().getTabCategory() == TabCategory.Forex
				&& SwingUtilities.isDescendingFrom(v.getTabView().getPivotTable(), v.getSelectedComponent())));
		assertTrue("the grid shows the Forex report in the Forex tab", moved[0]);
	}

	private static void findViews(Component c, List<MainView> views) {
		// A showing MainView is added and not searched further; a hidden one is searched as a
		// plain container.
		if (c instanceof MainView && c.isShowing()) {
			views.add((MainView) c);
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				findViews(child, views);
			}
		}
	}

	/** The captions of the row members of every pivot grid in the component tree. */
	private static void collect(Component c, Set<String> shown) {
		if (c instanceof PivotTable) {
			PivotModel t = ((PivotTable) c).getModel();
			for (int r = 0; r < t.getRowCount(); r++) {
				// Only the header columns hold row members; null members are skipped.
				for (int col = 0; col < t.getHeaderColumnCount(); col++) {
					MyMember m = t.getMemberAt(r, col);
					if (m != null) {
						shown.add(m.getCaption());
					}
				}
			}
		}
		// Every container is searched, a PivotTable's own children too.
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, shown);
			}
		}
	}
}
