/*
 * Drives the running program through Swing to check the Equity tab's underlying filter and the
 * Bond tab's filter bar. The test starts the program on the sample, polls the showing MainView's
 * underlying list until it holds IDX, picks the second entry, then polls the pivot grid's
 * first-column captions until only the total and that underlying remain. Last, it switches to the
 * Bond tab and reads visibility and the issuer count. Every component read and write runs inside
 * invokeAndWait, so it happens on the event dispatch thread.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The filter bar on the sample: the Underlying list holds the underlyings, choosing one filters the grid; Bonds shows its issuers (all, ACME, UST). */
public class FilterBarTest {

	@Test
	public void underlyingListFiltersTheGridAndEachTabShowsItsBar() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		List<MainView> views = new ArrayList<>();
		List<String> items = new ArrayList<>();
		// The loop ends once IDX is listed or after 90 seconds; views and items are cleared on
		// each pass, so entries never pile up across polls.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && !items.contains("IDX");) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				views.clear();
				items.clear();
				for (Window w : Window.getWindows()) {
					findViews(w, views);
				}
				for (MainView v : views) {
					for (Underlying u : list(v).toArray(new Underlying[0])) {
						items.add(u.getLabel());
					}
				}
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA", "BETA", "GAMMA", "IDX"), items);
		OlapModel model = views.get(0).getTabView();
		// Index 1 is the first entry after "All", which is ALPHA by the assertion above.
		SwingUtilities.invokeAndWait(() -> list(views.get(0)).setSelectedItem(list(views.get(0)).toArray(new Underlying[0])[1]));
		List<String> rows = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !rows.equals(Arrays.asList("All", "ALPHA"));) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				rows.clear();
				PivotModel m = model.getPivotTable().getModel();
				for (int r = 0; r < m.getRowCount(); r++) {
					rows.add(m.getMemberAt(r, 0).getCaption());
				}
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA"), rows);
		boolean[] shown = new boolean[2];
		int[] issuers = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			// The tab index comes from DEFAULT_TAB_ORDER, so this relies on the tabs being laid
			// out in that order.
			views.get(0).setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.Bond));
			shown[0] = model.getFilterBar().getIssuerWrapper().getIssuerCombo().isShowing();
			shown[1] = list(views.get(0)).isShowing();
			issuers[0] = model.getFilterBar().getIssuerWrapper().getItemCount();
		});
		assertTrue("Bonds shows the issuer list, not the underlying list", shown[0] && !shown[1]);
		assertEquals("All Issuers, Acme Industries, United States Treasury", 3, issuers[0]);
	}

	private static DynamicListComponent<Underlying> list(MainView view) {
		return view.getTabView().getFilterBar().getUnderlyingSelector(TabCategory.Equity).getCombo();
	}

	/**
	 * The search stops at a showing MainView, so any view nested inside it is not added.
	 */
	private static void findViews(Component c, List<MainView> views) {
		if (c instanceof MainView && c.isShowing()) {
			views.add((MainView) c);
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				findViews(child, views);
			}
		}
	}
}
