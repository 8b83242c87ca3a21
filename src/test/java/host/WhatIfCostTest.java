/*
 * Starts a WhatIf portfolio, waits for GAMMA's size and selects the Portfolio report. It then
 * ticks the PnL and AvgCost measures from the Metrics menu and edits GAMMA's AvgCost cell to 50
 * through the grid's text editor. It polls until the new cost shows and checks that the converted
 * P&L follows. The helpers find a cell by the caption of the Description member and the column's
 * header name. number turns the grid's grouped text into a double.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.main.MainView;

/** On a what-if portfolio's Portfolio report the user types GAMMA's average cost (55.4 -> 50): the grid shows it and its P&L follows
 * (500 x (61.20 - 50) x 1.08 US dollars per EUR = 6,048). */
public class WhatIfCostTest {

	@Test
	public void avgCostEditShowsWithItsPnl() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		LiveFeedTest.waitForSize("GAMMA", "500");
		SwingUtilities.invokeAndWait(() -> WindowCommandsTest.all(MainView.class).get(0).getTabView().getComponentFactory().getReportSelector()
				.setSelectedItem(ReportId.PORTFOLIO));
		// Before each click, cell waits until GAMMA's Price column shows, so the grid exists; the
		// click then runs on the event thread over the Metrics menu of every frame.
		for (String measure : new String[] { "PnL", "AvgCost" }) {
			cell("GAMMA", "Price");
			SwingUtilities.invokeAndWait(() -> {
				for (JFrame f : WindowCommandsTest.all(JFrame.class)) {
					for (int m = 0; f.getJMenuBar() != null && m < f.getJMenuBar().getMenuCount(); m++) {
						if ("Metrics".equals(f.getJMenuBar().getMenu(m).getText())) item(f.getJMenuBar().getMenu(m), measure);
					}
				}
			});
		}
		// 55.4 is the sample's cost; reading it first shows that the AvgCost column is present and
		// still unedited.
		assertEquals(55.4, number(cell("GAMMA", "AvgCost")), 1e-9);
		SwingUtilities.invokeAndWait(() -> {
			JTable grid = WindowCommandsTest.all(PivotTable.class).get(0).getGrid();
			// editCellAt opens the cell's editor; setText followed by postActionEvent commits the
			// typed value the way Enter would.
			grid.editCellAt(row(grid, "GAMMA"), column(grid, "AvgCost"));
			((JTextField) grid.getEditorComponent()).setText("50");
			((JTextField) grid.getEditorComponent()).postActionEvent();
		});
		// Waits up to 30 s for the edit to reach the grid, rereading the cell every 500 ms.
		for (long end = System.currentTimeMillis() + 30_000; number(cell("GAMMA", "AvgCost")) != 50 && System.currentTimeMillis() < end;) Thread.sleep(500);
		assertEquals(50, number(cell("GAMMA", "AvgCost")), 1e-9);
		// 500 x (61.20 - 50) = 5,600 EUR, and 5,600 x 1.08 = 6,048 USD.
		assertEquals(6048, number(cell("GAMMA", "PnL Conv")), 1e-9);
	}

	/** Clicks the menu's item of that name (the measure's), in its submenus too. */
	private static void item(Component menu, String name) {
		// Items are matched by component name, not label text. Every match is clicked, and
		// recursion through each JMenu's popup components reaches nested submenus.
		if (menu instanceof JMenuItem && name.equals(menu.getName())) ((JMenuItem) menu).doClick();
		for (Component c : menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : new Component[0]) item(c, name);
	}

	/** The grid's text in the caption's row and the named column, once the grid shows both (null if it does not within 60 s). */
	private static String cell(String caption, String columnName) throws Exception {
		String[] text = { null };
		// Every 500 ms it checks all visible PivotTables on the event thread; text keeps the hit
		// from the last table holding both the row and the column, and the loop ends at the first
		// non-null result.
		for (long end = System.currentTimeMillis() + 60_000; text[0] == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
			SwingUtilities.invokeAndWait(() -> {
				for (PivotTable t : WindowCommandsTest.all(PivotTable.class)) {
					int r = row(t.getGrid(), caption), c = column(t.getGrid(), columnName);
					if (r >= 0 && c >= 0) text[0] = String.valueOf(t.getGrid().getValueAt(r, c));
				}
			});
		}
		return text[0];
	}

	private static double number(String text) {
		// Removes the grouping commas, so "6,048.00" parses as 6048.0.
		return Double.parseDouble(text.replace(",", ""));
	}

	private static int row(JTable grid, String caption) {
		// The model comes from the grid's enclosing PivotTable; without one the loop does not run
		// and the result is -1.
		PivotTable t = (PivotTable) SwingUtilities.getAncestorOfClass(PivotTable.class, grid);
		for (int r = 0; t != null && r < t.getModel().getRowCount(); r++) {
			MyMember m = t.getModel().getMemberAt(r, 1); // the Portfolio report's Description
			if (m != null && caption.equals(m.getCaption())) return r;
		}
		return -1;
	}

	private static int column(JTable grid, String name) {
		// Header names must match exactly, so "PnL" does not match "PnL Conv"; the first match
		// wins.
		for (int c = 0; c < grid.getColumnCount(); c++) if (name.equals(grid.getColumnName(c))) return c;
		return -1;
	}
}
