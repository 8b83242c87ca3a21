package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Report > Report on the Exposure Fee, Margin Notes, VaR and Margin Sensitivity tabs lists the tab's own reports (Report > Designer is disabled on Exposure Fee after Equity, and View shows no Ex Style, Asset Type or Right there; back on Equity its report options act again); a pick on Margin Sensitivity keeps its figures. */
public class TabReportMenuTest {

	@Test
	public void eachTabListsItsReportsAndMarginSensitivityKeepsItsFigures() throws Exception {
		// Windows open before the start are left out, so the search below picks only the frame
		// this start opens.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		JFrame[] frame = { null };
		assertTrue(OnDemandTest.poll(() -> {
			for (Window w : Window.getWindows())
				if (!before.contains(w) && w instanceof JFrame && !PlotsTest.find(w, MainView.class).isEmpty()) frame[0] = (JFrame) w;
			return frame[0] != null;
		}));
		MainView view = PlotsTest.find(frame[0], MainView.class).get(0);
		// A fixed pause for Equity's report to load before its Designer item is checked.
		Thread.sleep(3000);
		assertTrue(reportItem(frame[0], "Designer").isEnabled()); // on Equity's report
		for (TabCategory c : new TabCategory[] { TabCategory.ExposureFee, TabCategory.MarginNotes, TabCategory.VAR, TabCategory.MarginSensitivity }) {
			SwingUtilities.invokeAndWait(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(c)));
			// Text and order must match the tab's default reports. The poll covers the menu being
			// rebuilt after the switch.
			assertTrue(c + " lists " + reports(frame[0]), OnDemandTest.poll(() -> reports(frame[0]).toString().equals(OlapViewDefaults.getReports(c).toString())));
			if (c == TabCategory.ExposureFee) // it has no report: the Designer has none to open
				assertFalse("Designer enabled on Exposure Fee", reportItem(frame[0], "Designer").isEnabled());
			for (String filter : new String[] { "Ex Style", "Asset Type", "Right" }) // a product tab's filters: no report of this tab is one
				assertFalse("View > " + filter + " shown on " + c, menuItem(frame[0], "View", filter).isVisible());
		}
		// The loop ends on Margin Sensitivity: waits for its 4 rows, its figure columns and the
		// grid moved into that tab's container.
		assertTrue(OnDemandTest.poll(() -> view.getTabView().getPivotTable().getModel().getRowCount() == 4 && view.getTabView().getPivotTable().getModel().getColumnCount() > 1
				&& SwingUtilities.isDescendingFrom(view.getTabView().getPivotTable(), view.getMarginSensContainer())));
		// Holds the first row before and after the pick, since the lambdas cannot assign locals.
		String[] rows = new String[2];
		SwingUtilities.invokeAndWait(() -> rows[0] = firstRow(view.getTabView().getPivotTable().getModel()));
		// Picks the tab's first report; after five seconds the first row must read the same.
		SwingUtilities.invokeAndWait(() -> reportMenu(frame[0]).get(0).doClick());
		Thread.sleep(5000);
		SwingUtilities.invokeAndWait(() -> rows[1] = firstRow(view.getTabView().getPivotTable().getModel()));
		assertEquals(rows[0], rows[1]);
		// Equity is reached from Exposure Fee, a tab with no report.
		for (TabCategory c : new TabCategory[] { TabCategory.ExposureFee, TabCategory.Equity }) // back on Equity from a tab that shows no report
			SwingUtilities.invokeAndWait(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(c)));
		// Polls until View > Hierarchy is enabled again.
		assertTrue("View > Hierarchy disabled on Equity", OnDemandTest.poll(() -> menuItem(frame[0], "View", "Hierarchy").isEnabled()));
	}

	/**
	 * Each value of row 0 followed by '|'; the grid must have a row 0.
	 */
	private static String firstRow(TableModel grid) {
		StringBuilder b = new StringBuilder();
		for (int c = 0; c < grid.getColumnCount(); c++)
			b.append(grid.getValueAt(0, c)).append('|');
		return b.toString();
	}

	private static List<String> reports(JFrame frame) {
		List<String> texts = new ArrayList<>();
		for (JMenuItem item : reportMenu(frame))
			texts.add(item.getText());
		return texts;
	}

	/** the items of Report > Report */
	private static List<JMenuItem> reportMenu(JFrame frame) {
		List<JMenuItem> items = new ArrayList<>();
		// Every entry of the submenu is cast, so it must hold only menu items.
		for (Component item : ((JMenu) reportItem(frame, "Report")).getMenuComponents())
			items.add((JMenuItem) item);
		return items;
	}

	/** the item of the Report menu named text */
	private static JMenuItem reportItem(JFrame frame, String text) {
		return menuItem(frame, "Report", text);
	}

	/** the item of the menu named menu that is named text */
	private static JMenuItem menuItem(JFrame frame, String menu, String text) {
		// The first matching item of the first matching menu, or null; callers use it at once, so
		// a missing item throws.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			if (menu.equals(frame.getJMenuBar().getMenu(i).getText()))
				for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
					if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
		return null;
	}
}
