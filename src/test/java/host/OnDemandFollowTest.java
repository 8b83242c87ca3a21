/*
 * Starts the host on the sample once and keeps the MainView of the window it opened. Every test
 * drives that one window through its tabs, buttons and fields, so the tests share its state,
 * including position sizes changed by earlier tests. Tab changes are queued with invokeLater, and
 * every check goes through poll, which asks its condition on the EDT until it holds or a minute
 * passes. Size changes skip the UI: resize builds the change on the host's file feed and hands it
 * to the window's position observer. Components of the margin sensitivity panel are found by their
 * names.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** The on-demand views of one portfolio window on the sample follow the data and keep what the user set. */
public class OnDemandFollowTest {

	/**
	 * Set once in start and read by every test and by resize.
	 */
	private static RiskNavAdapterImpl nav;
	private static MainView view;

	@BeforeClass
	public static void start() throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// Keeps the first MainView found among windows that were not open before the start. Once
		// view is set, later matches are ignored.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (!before.contains(w) && view == null) view = (MainView) find(w, c -> c instanceof MainView);
		});
	}

	@Test
	public void aChangeMadeOnAnotherTabMarksTheVarObsolete() throws Exception {
		select(TabCategory.VAR);
		// Waits until the VaR panel has parameters and is ready, so the icon count taken next
		// describes a finished answer.
		assertTrue("VaR shown", poll(() -> view.getOnDemandVarPanel().getParams() != null && view.getOnDemandVarPanel().isReady()));
		int shown = shownIcons();
		select(TabCategory.Equity);
		// The size changes while the VaR tab is hidden. The three-second wait gives the change
		// time to take effect before the tab is shown again.
		resize(1003, 800);
		Thread.sleep(3000);
		select(TabCategory.VAR);
		// Passes once more icon labels show than before. Only showing labels are counted, so icons
		// on a hidden tab add nothing.
		assertTrue("obsolete hint back on the VaR tab", poll(() -> shownIcons() > shown));
	}

	@Test
	public void aSizeChangeLeavesTheMarginSensitivityGridAndRefreshShowsIt() throws Exception {
		select(TabCategory.MarginSensitivity);
		// row returns null until the grid shows GAMMA, so the null check comes first.
		assertTrue("grid", poll(() -> row("GAMMA") != null && view.getTabView().getPivotTable().isShowing()));
		// 1,200 is a size no other test here sets, so a 1,200 cell in GAMMA's row can only come
		// from this change.
		resize(1003, 1200);
		// The obsolete warning and the grid must both be showing at once. If the warning is not
		// found, isShowing throws, and poll counts that as not met.
		assertTrue("grid kept, marked obsolete", poll(() -> find(view.getMarginSensContainer(), c -> "RN-MarginSens-WarningObsoleted".equals(c.getName())).isShowing()
				&& view.getTabView().getPivotTable().isShowing()));
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(view.getMarginSensContainer(), c -> "RN-MarginSens-Refresh".equals(c.getName()))).doClick());
		assertTrue("GAMMA at 1,200 after Refresh", poll(() -> row("GAMMA").contains("1,200")));
	}

	@Test
	public void theOverallIncrementTypedReachesTheRequest() throws Exception {
		select(TabCategory.MarginSensitivity);
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(view.getMarginSensContainer(), c -> c instanceof AbstractButton && "Overall".equals(((AbstractButton) c).getText()))).doClick());
		// row gives a list of whole cells, so contains("215") needs a cell reading exactly 215.
		// After 2 is typed, 2 x 215 = 430 is expected.
		assertTrue("increment 1", poll(() -> row("ALPHA") != null && row("ALPHA").contains("215")));
		SwingUtilities.invokeAndWait(() -> {
			JFormattedTextField field = (JFormattedTextField) find(view.getMarginSensContainer(), c -> "RN-MarginSens-OverallPositionIncrement-Text".equals(c.getName()));
			field.setText("2");
			// The text is set, then a typed newline is dispatched straight to the field, as a
			// user's Enter would arrive.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n'));
		});
		assertTrue("ALPHA varied by 2 x 215", poll(() -> row("ALPHA").contains("430")));
	}

	@Test
	public void cancelReturnsTheMarginSensitivityPanelToIdleAndANewRequestShowsItsFigures() throws Exception {
		select(TabCategory.MarginSensitivity);
		click("RN-MarginSens-OrderDefaults");
		// Order Defaults must show ALPHA at 102 with the progress bar hidden before Cancel is
		// tried; 102 is the figure Cancel must then keep.
		assertTrue("Order Defaults", poll(() -> row("ALPHA") != null && row("ALPHA").contains("102") && !named("RN-MarginSens-ProgressBar").isShowing()));
		// The latch blocks the fee listener until countDown, which keeps the next margin answer
		// pending so Cancel has a request to cancel.
		CountDownLatch host = new CountDownLatch(1);
		// the listener holds the host's one server thread: the next margin answer waits behind it
		((HostAdapter) Directory.getInstance().getIaAdapter()).subscribeChargedExposureFee(fees -> {
			try {
				// An interrupt just ends the wait and the listener returns.
				host.await();
			} catch (InterruptedException e) {
			}
		});
		// The finally block releases the latch even when an assertion fails, so later tests are
		// not stuck behind the blocked listener.
		try {
			click("RN-MarginSens-Overall");
			assertTrue("pending", poll(() -> named("RN-MarginSens-ProgressBar").isShowing() && named("RN-MarginSens-Cancel").isEnabled()));
			click("RN-MarginSens-Cancel");
			// Idle means the bar is hidden and Overall is enabled again. ALPHA must still show the
			// 102 from Order Defaults.
			assertTrue("idle after Cancel, last figures kept", poll(() -> !named("RN-MarginSens-ProgressBar").isShowing() && named("RN-MarginSens-Overall").isEnabled()
					&& row("ALPHA").contains("102")));
		} finally {
			host.countDown();
		}
		SwingUtilities.invokeAndWait(() -> {
			JFormattedTextField field = (JFormattedTextField) named("RN-MarginSens-OverallPositionIncrement-Text");
			field.setText("1");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, '\n'));
		});
		// The request made after Cancel must show its own figure, 215, and finish with the bar
		// hidden.
		assertTrue("increment 1 after Cancel", poll(() -> row("ALPHA").contains("215") && !named("RN-MarginSens-ProgressBar").isShowing()));
	}

	@Test
	public void marginNotesReachTheExtremesOfAlphaAndNameTheScenario() throws Exception {
		select(TabCategory.MarginNotes);
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(view.getNotesView(), c -> c instanceof AbstractButton && "Snapshot".equals(((AbstractButton) c).getText()))).doClick());
		assertTrue("extremes of ALPHA at -30 % and +30 %", poll(() -> {
			JComboBox<?> groups = (JComboBox<?>) find(view.getNotesView(), c -> c instanceof JComboBox);
			// ALPHA is selected from inside the condition, so each pass tries again until the
			// combo has an ALPHA item and it is selected.
			for (int i = 0; i < groups.getItemCount(); i++)
				if ("ALPHA".equals(((ClassGroup) groups.getItemAt(i)).getLabel()) && groups.getSelectedIndex() != i) groups.setSelectedIndex(i);
			// Dataset 1 must hold four points: the first at x = 182.5 x 0.7 = 127.75 and the last
			// at x = 182.5 x 1.3 = 237.25, both with a numeric y.
			XYDataset extremes = ((ChartPanel) find(view.getNotesView(), c -> c instanceof ChartPanel)).getChart().getXYPlot().getDataset(1);
			return "ALPHA".equals(((ClassGroup) groups.getSelectedItem()).getLabel()) && extremes.getItemCount(0) == 4
					&& Math.abs(extremes.getXValue(0, 0) - 182.5 * 0.7) < 0.01 && Math.abs(extremes.getXValue(0, 3) - 182.5 * 1.3) < 0.01
					&& !Double.isNaN(extremes.getYValue(0, 0)) && !Double.isNaN(extremes.getYValue(0, 3));
		}));
		// the scenario curve's label (and tool tip) names the scenario as the plots' legend does, not by its internal name
		String[] label = { null };
		SwingUtilities.invokeAndWait(() -> {
			XYPlot plot = ((ChartPanel) find(view.getNotesView(), c -> c instanceof ChartPanel)).getChart().getXYPlot();
			// The tool tip for series 0, item 0 of dataset 9 is generated directly by renderer 9's
			// generator, with no mouse hover.
			label[0] = plot.getRenderer(9).getBaseToolTipGenerator().generateToolTip(plot.getDataset(9), 0, 0);
		});
		// The name must appear as element content between tags, exactly "Most Recent".
		assertTrue("label: " + label[0], label[0].contains(">Most Recent<"));
	}

	@Test
	public void theEquityTabKeepsItsReportAcrossATabSwitch() throws Exception {
		select(TabCategory.Equity);
		// getReport can be null just after the switch, so it is checked first.
		assertTrue("Equity", poll(() -> view.getTabView().getReport() != null && view.getTabView().getReport().getTabCategory() == TabCategory.Equity));
		// Risk Matrix is chosen through the selector. Switching to Bond and back must restore both
		// the report and the selector's item.
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_MATRIX));
		select(TabCategory.Bond);
		assertTrue("Bonds", poll(() -> view.getTabView().getReport().getTabCategory() == TabCategory.Bond));
		select(TabCategory.Equity);
		assertTrue("Risk Matrix again", poll(() -> view.getTabView().getReport().getTabCategory() == TabCategory.Equity
				&& view.getTabView().getReport().getReportId() == ReportId.RISK_MATRIX
				&& view.getTabView().getComponentFactory().getReportSelector().getSelectedItem() == ReportId.RISK_MATRIX));
	}

	/** The host changes the size of the contract's position in Real. */
	private static void resize(int conid, double size) {
		FileRiskFeed feed = (FileRiskFeed) ((HostAdapter) Directory.getInstance().getIaAdapter()).getRiskFeed();
		// The change is built for account Real and the given contract, then passed straight to the
		// window's position observer.
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize(feed, "Real", conid, size));
	}

	/** The cells of the grid's row of the underlying, as text; null when it shows no such row. */
	private static List<String> row(String underlying) {
		// A row matches when its first column's text contains the name, and the first such row is
		// returned.
		TableModel grid = view.getTabView().getPivotTable().getModel();
		for (int r = 0; r < grid.getRowCount(); r++) {
			if (!String.valueOf(grid.getValueAt(r, 0)).contains(underlying)) continue;
			List<String> cells = new ArrayList<>();
			// Cells become text through String.valueOf, so a null cell reads "null" and callers
			// can match whole cells with List.contains.
			for (int c = 0; c < grid.getColumnCount(); c++) cells.add(String.valueOf(grid.getValueAt(r, c)));
			return cells;
		}
		return null;
	}

	/**
	 * Searches only inside the margin sensitivity container and returns null when no component
	 * there has the name.
	 */
	private static Component named(String name) {
		return find(view.getMarginSensContainer(), c -> name.equals(c.getName()));
	}

	private static void click(String name) throws Exception {
		// If the name is not found, the call on null throws on the EDT, and invokeAndWait rethrows
		// it wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(name)).doClick());
	}

	private static int shownIcons() {
		int n = 0;
		// Counts the showing icon labels among the components that LiveVarTest.components returns
		// for the VaR panel.
		for (Component c : LiveVarTest.components(view.getOnDemandVarPanel()))
			if (c instanceof ImageIconLabel && c.isShowing()) n++;
		return n;
	}

	private static void select(TabCategory tab) {
		// Queued without waiting, so the test thread does not block on the report the tab change
		// runs; callers poll afterwards.
		SwingUtilities.invokeLater(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(tab)));
	}

	private static boolean poll(Callable<Boolean> condition) throws Exception {
		// Uses the shared poll: every half second on the EDT for up to a minute, with exceptions
		// counted as not met.
		return OnDemandTest.poll(condition);
	}

	/**
	 * Pre-order depth-first search: the component is tested before its children and the first
	 * match wins. Returns null when nothing matches.
	 */
	private static Component find(Component c, java.util.function.Predicate<Component> test) {
		if (test.test(c)) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = find(child, test);
			if (found != null) return found;
		}
		return null;
	}
}
