/*
 * Checks the grid controls of the running program on the sample, with every test sharing one
 * MainView that start finds once. Each test picks its tab and report itself rather than relying on
 * what an earlier test left. It then uses poll to wait up to 60 seconds for the pivot model to
 * show the expected text. rowOf flattens a row into "cell|cell|" text, so the assertions match
 * whole cells between pipes. The scenario tests build on showRiskMatrix and
 * applyScenarioOnGammaPlusTen.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.PivotSortUtils;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.ScenarioPanel;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.RiskMatrixMenu;

/** Grid controls from host.Main on the sample: Forex Primary, Ex Style, the risk matrix's menus, a scenario applied from the risk matrix and Revert To Real. */
public class GridControlsTest {

	/**
	 * This field is set once in start and is shared by every test.
	 */
	private static MainView view;

	@BeforeClass
	public static void start() throws Exception {
		// Windows that already exist are recorded, so only a window opened by this start is
		// searched; view == null keeps the first MainView found.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (!before.contains(w) && view == null) view = (MainView) find(w, MainView.class);
			}
		});
	}

	/** Forex, Primary EUR.USD: the grid holds the pair alone (25,000, P&L 137.50), no [Primary] rows; All brings the Primary rows back. */
	@Test
	public void forexPrimaryFiltersTheGrid() throws Exception {
		select(TabCategory.Forex);
		JComboBox<Underlying> combo = view.getTabView().getComponentFactory().getIssuerCombo();
		// item returns null until the combo is filled, so this check also waits for the pair to
		// load.
		assertTrue("pair listed", poll(() -> item(combo, "EUR.USD") != null && rowOf(model(), "EUR.USD").contains("25,000")));
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(item(combo, "EUR.USD")));
		// The message is the current row, so a failure prints what it held. A first column named
		// "Primary" means the Primary rows are still shown, and its absence marks the filter as
		// applied.
		assertTrue(rowOf(model(), "EUR.USD"), poll(() -> !"Primary".equals(model().getColumnName(0)) && rowOf(model(), "EUR.USD").contains("|137.50|")));
		SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(item(combo, "All")));
		assertTrue("all", poll(() -> "Primary".equals(model().getColumnName(0))));
	}

	/** View > Ex Style > American on the sample (no position has an exercise style): an empty grid; All shows ALPHA again. */
	@Test
	public void exStyleWithoutSuchPositionsShowsAnEmptyGrid() throws Exception {
		select(TabCategory.Equity);
		// ReportId.values()[0] is the first report in declaration order.
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.values()[0]));
		assertTrue(poll(() -> !rowOf(model(), "ALPHA").isEmpty()));
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) menuText(exStyle(), "American")).doClick());
		assertTrue("empty", poll(() -> model().getRowCount() == 0));
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) menuText(exStyle(), "All")).doClick());
		assertTrue("all", poll(() -> !rowOf(model(), "ALPHA").isEmpty()));
	}

	/** Risk Matrix: the grid popup's matrix menu (taking the window menu's state, as ReportPopupMenu does), Column Menu > Interest Rate: the columns are the rate changes (one, 0). */
	@Test
	public void riskMatrixColumnToInterestRate() throws Exception {
		showRiskMatrix();
		RiskMatrixMenu popup = new RiskMatrixMenu(view.getTabView());
		SwingUtilities.invokeAndWait(() -> {
			popup.onReport(view.getTabView().getCurrentReport()); // the report shown, as the popup's menu hears it
			popup.update(view.getTabView().getContext().getMenuHost().getRiskMatrixMenu());
		});
		// Menu component 0 and its item 2 are reached by position, not by text, so reordering that
		// menu changes what gets clicked.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) ((JMenu) popup.getMenuComponent(0)).getMenuComponent(2)).doClick());
		// A column named "0" at index 2 is the zero rate change column.
		assertTrue(rowOf(model(), "GAMMA"), poll(() -> model().getColumnCount() > 2 && "0".equals(model().getColumnName(2)) && rowOf(model(), "GAMMA").contains("|-3,477.60|")));
	}

	/** Apply Scenario To > Risk By Underlying on the risk matrix's GAMMA +10 % row: the Price column holds GAMMA's price in it, 61.20 x 1.1. */
	@Test
	public void appliedScenarioShowsScenarioPrices() throws Exception {
		applyScenarioOnGammaPlusTen();
		assertTrue(rowOf(model(), "GAMMA"), poll(() -> rowOf(model(), "GAMMA").contains("|67.32|")));
		SwingUtilities.invokeAndWait(() -> click(find(view, ScenarioPanel.class), "Revert To Real"));
	}

	/** Revert To Real after a scenario applied from the risk matrix: the selector names the report shown, Risk By Underlying. */
	@Test
	public void revertToRealLeavesTheSelectorOnTheShownReport() throws Exception {
		applyScenarioOnGammaPlusTen();
		SwingUtilities.invokeAndWait(() -> click(find(view, ScenarioPanel.class), "Revert To Real"));
		assertTrue("real", poll(() -> !find(view, ScenarioPanel.class).isShowing() && rowOf(model(), "GAMMA").contains("|3,132.00|")));
		Object[] shown = { null };
		SwingUtilities.invokeAndWait(() -> shown[0] = view.getTabView().getComponentFactory().getReportSelector().getSelectedItem());
		assertEquals(ReportId.RISK_BY_UNDERLYING, shown[0]);
	}

	private static void showRiskMatrix() throws Exception {
		select(TabCategory.Equity);
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_MATRIX));
		assertTrue("matrix", poll(() -> rowOf(model(), "GAMMA").contains("|-3,477.60|")));
	}

	private static void applyScenarioOnGammaPlusTen() throws Exception {
		showRiskMatrix();
		int[] row = { -1 };
		// The pattern allows "10" as the only digits, and the lookbehind rejects "-10", so a +10 %
		// cell matches and a -10 % cell does not. The loop keeps the last matching row.
		assertTrue("GAMMA +10 %", poll(() -> {
			TableModel m = model();
			for (int r = 0; r < m.getRowCount(); r++) {
				if (String.valueOf(m.getValueAt(r, 0)).contains("GAMMA") && String.valueOf(m.getValueAt(r, 1)).matches("\\D*(?<!-)10\\D*")) row[0] = r;
			}
			return row[0] >= 0;
		}));
		// The drill-through starts from the row's last column and targets Risk By Underlying by
		// its report key.
		SwingUtilities.invokeAndWait(() -> PivotSortUtils.drillThrough(view.getTabView(), row[0], model().getColumnCount() - 1, ReportId.RISK_BY_UNDERLYING.getReportKey()));
		// 6,436.80 is GAMMA's value under the scenario; the real value checked after the revert is
		// 3,132.00.
		assertTrue("scenario", poll(() -> find(view, ScenarioPanel.class).isShowing() && rowOf(model(), "GAMMA").contains("|6,436.80|")));
	}

	private static TableModel model() {
		return view.getTabView().getPivotTable().getModel();
	}

	/**
	 * Items are matched by getName, not by label; the result is null when no item matches.
	 */
	private static Underlying item(JComboBox<Underlying> combo, String label) {
		for (int i = 0; i < combo.getItemCount(); i++)
			if (label.equals(combo.getItemAt(i).getName())) return combo.getItemAt(i);
		return null;
	}

	private static JMenu exStyle() {
		for (MenuElement e : SwingUtilities.getRootPane(view).getJMenuBar().getSubElements())
			for (Component c : ((JMenu) e).getMenuComponents())
				if (c instanceof JMenu && "Ex Style".equals(((JMenu) c).getText())) return (JMenu) c;
		return null;
	}

	private static Component menuText(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents())
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return c;
		return null;
	}

	/**
	 * Each cell is followed by "|", so a pattern like "|137.50|" matches only a whole cell that is
	 * not first. The result is "" when no row holds the symbol, so contains on it stays false
	 * instead of throwing.
	 */
	private static String rowOf(TableModel m, String symbol) {
		for (int r = 0; r < m.getRowCount(); r++) {
			String row = "";
			for (int c = 0; c < m.getColumnCount(); c++) row += m.getValueAt(r, c) + "|";
			if (row.contains(symbol)) return row;
		}
		return "";
	}

	private static void select(TabCategory tab) {
		// invokeLater queues the switch without waiting for it. A later invokeAndWait in poll is
		// queued behind it, so that check runs after the switch.
		SwingUtilities.invokeLater(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(tab)));
	}

	/**
	 * A condition that throws, such as one reading a combo before it is filled, counts as not met.
	 * The last result is returned, so the result is false on timeout.
	 */
	private static boolean poll(Callable<Boolean> condition) throws Exception {
		boolean[] met = new boolean[1];
		for (long end = System.currentTimeMillis() + 60_000; !met[0] && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				try {
					met[0] = condition.call();
				} catch (Exception e) {
					met[0] = false;
				}
			});
		}
		return met[0];
	}

	/**
	 * This returns the first match depth-first, or null if there is none.
	 */
	private static Component find(Component c, Class<?> type) {
		if (type.isInstance(c)) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = find(child, type);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Every matching button in the tree is clicked, not only the first, and the search goes on
	 * into the children of a matched button.
	 */
	private static void click(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) click(child, text);
	}
}
