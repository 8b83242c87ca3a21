package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ib.risknav.odm.briefmargin.ClassGroup;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.VarCubeReport;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The on-demand reports of the portfolio window on the sample, asked for through the window's tabs and buttons. */
public class OnDemandTest {

	private static MainView view;

	/** Starts the host on the sample once: the jobs are the tabs of one portfolio window. */
	@BeforeClass
	public static void start() throws Exception {
		// Windows open before the start are left aside, so the view is the new window's. The first
		// MainView found is kept.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (!before.contains(w) && view == null) view = (MainView) find(w, MainView.class);
			}
		});
	}

	@Test
	public void varTabShowsTheVarOfTheSample() throws Exception {
		select(TabCategory.VAR);
		// Refresh asks for the VaR.
		SwingUtilities.invokeAndWait(() -> view.getRefreshHandler().getButton().doClick());
		List<String> texts = new ArrayList<>();
		assertTrue("VaR panel: " + texts, poll(() -> {
			texts.clear();
			labels(view.getOnDemandVarPanel(), texts);
			// The figure is the label that follows "Var: " in depth-first order. A missing "Var: "
			// gives 0 and fails the test below.
			int at = texts.indexOf("Var: ") + 1;
			// A nonzero figure, with thousands separators.
			return at > 0 && at < texts.size() && texts.get(at).matches("[1-9][\\d,]*");
		}));
		// the VaR tab holds the window's grid, which shows the VaR report
		select(TabCategory.MarginNotes);
		select(TabCategory.VAR);
		assertTrue("VaR grid", poll(() -> view.getTabView().getReport() instanceof VarCubeReport && view.getTabView().getPivotTable().isShowing()
				&& SwingUtilities.isDescendingFrom(view.getTabView().getPivotTable(), view.getOnDemandVarPanel())
				&& view.getTabView().getPivotTable().getModel().getRowCount() == 13));
		// the All row and a row per position of the sample, with its change in the VaR scenario (GAMMA loses; All's is the VaR)
		javax.swing.table.TableModel grid = view.getTabView().getPivotTable().getModel();
		List<String> gamma = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < grid.getRowCount(); r++) {
				// Column 7 holds each row's change in the VaR scenario.
				if (String.valueOf(grid.getValueAt(r, 0)).contains("GAMMA")) gamma.add(String.valueOf(grid.getValueAt(r, 7)));
			}
		});
		assertTrue("GAMMA's change: " + gamma, gamma.size() == 1 && gamma.get(0).startsWith("-"));
		String var = texts.get(texts.indexOf("Var: ") + 1);
		// Row 0 is All. Its change is minus the VaR, so a VaR of 12,345 must read "[All] -12,345".
		SwingUtilities.invokeAndWait(() -> gamma.set(0, grid.getValueAt(0, 0) + " " + grid.getValueAt(0, 7)));
		assertTrue("All row: " + gamma + ", VaR " + var, gamma.get(0).endsWith("[All] -" + var));
	}

	@Test
	public void marginNotesShowTheClassGroupsOfTheSamplesBriefMargin() throws Exception {
		select(TabCategory.MarginNotes);
		SwingUtilities.invokeAndWait(() -> click(view.getNotesView(), "Snapshot"));
		List<String> groups = new ArrayList<>();
		assertTrue("class groups: " + groups, poll(() -> {
			groups.clear();
			JComboBox<?> box = (JComboBox<?>) find(view.getNotesView(), JComboBox.class);
			for (int i = 0; i < box.getItemCount(); i++) {
				groups.add(((ClassGroup) box.getItemAt(i)).getLabel());
			}
			// containsAll: other groups may be listed too.
			return groups.containsAll(Arrays.asList("ALPHA", "BETA", "GAMMA"));
		}));
	}

	/** Margin Notes, Report > Margin Scenarios, Positions ticked: the grid of the positions stands beside the chart, and again when the tab is left and shown anew. */
	@Test
	public void marginNotesPositionsShowTheMarginScenarios() throws Exception {
		select(TabCategory.MarginNotes);
		assertTrue("Margin Notes", poll(() -> view.getNotesView().isShowing()));
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportCombo().setSelectedItem(ReportId.MARGIN_SCENARIOS));
		SwingUtilities.invokeAndWait(() -> click(view.getNotesView(), "Positions"));
		javax.swing.JTable grid = view.getTabView().getPivotTable().getGrid();
		assertTrue("the positions beside the chart", poll(() -> grid.isShowing() && SwingUtilities.isDescendingFrom(grid, view.getNotesView())
				&& rows(grid).contains("[Contract].[Equity].[ALPHA].[ALPHA 20271217 C 190]")));
		// the pick comes back with the tab: Equity, then Margin Notes again, Positions still ticked
		select(TabCategory.Equity);
		assertTrue("the grid on Equity", poll(() -> grid.isShowing() && !SwingUtilities.isDescendingFrom(grid, view.getNotesView())));
		select(TabCategory.MarginNotes);
		// Kept in a variable so a failure can report the report and rows then shown.
		boolean back = poll(() -> grid.isShowing() && SwingUtilities.isDescendingFrom(grid, view.getNotesView())
				&& rows(grid).contains("[Contract].[Equity].[ALPHA].[ALPHA 20271217 C 190]"));
		assertTrue("the positions beside the chart again, report " + view.getTabView().getReport() + ", rows " + rows(grid), back);
	}

	@Test
	public void marginSensitivityTabGetsTheSamplesMargin() throws Exception {
		select(TabCategory.MarginSensitivity);
		// An answer has come once the container has a title and a positive margin total.
		assertTrue("margin sensitivity answer", poll(() -> view.getMarginSensContainer().getTitle() != null
				&& view.getMarginSensContainer().getMarginTotal() > 0));
		// the answer fills the tab's grid: a row per underlying of the sample (ALPHA, BETA, GAMMA, IDX)
		assertTrue("margin sensitivity grid", poll(() -> SwingUtilities.isDescendingFrom(view.getTabView().getPivotTable(), view.getMarginSensContainer())
				&& view.getTabView().getPivotTable().getModel().getRowCount() == 4));
	}

	/** Selects the tab (a change of tab runs the window's report on the EDT, where its errors stay). */
	private static void select(TabCategory tab) {
		SwingUtilities.invokeLater(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(tab)));
	}

	/** Asks the condition on the EDT every half second for up to a minute. */
	static boolean poll(Callable<Boolean> condition) throws Exception {
		boolean[] met = new boolean[1];
		// The first check comes after half a second. The loop ends on the first true, or after a
		// minute with the last result.
		for (long end = System.currentTimeMillis() + 60_000; !met[0] && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				try {
					met[0] = condition.call();
				} catch (Exception e) {
					// An exception in the condition, such as a part of the window not built yet,
					// counts as not met.
					met[0] = false;
				}
			});
		}
		return met[0];
	}

	private static Component find(Component c, Class<?> type) {
		// The first match in depth-first order, the component itself included.
		if (type.isInstance(c)) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = find(child, type);
			if (found != null) return found;
		}
		return null;
	}

	private static void labels(Component c, List<String> texts) {
		if (c instanceof JLabel) texts.add(((JLabel) c).getText());
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) labels(child, texts);
	}

	private static List<String> rows(javax.swing.JTable grid) {
		List<String> rows = new ArrayList<>();
		for (int r = 0; r < grid.getRowCount(); r++) rows.add(String.valueOf(grid.getValueAt(r, 0)));
		return rows;
	}

	private static void click(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		// Clicks every button of that text, not only the first.
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) click(child, text);
	}
}
