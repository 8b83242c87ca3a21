package host;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** The grid's popup on the sample: the column header's Sort Column sorts the rows, Display Percentage shows a column in percent of the
 * net liquidation value; a row's Hedge box ticks; a row's Collapse Row closes it, Expand Row opens it (ALPHA: its stock and its options'
 * expiry); Close Position on the ALPHA stock's row reaches the trader; Collapse All Row there closes ALPHA. */
public class GridPopupTest {

	@Test
	public void headerPopupSortsAndRowPopupCollapses() throws Exception {
		// Waits up to 90 s for at least five rows. Each pass takes the table of a showing
		// MainView; the last one found wins.
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		PivotTable[] table = new PivotTable[1];
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && rows(table[0]).size() < 5;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = find(w, MainView.class);
					if (v != null && v.isShowing()) {
						table[0] = v.getTabView().getPivotTable();
					}
				}
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA", "BETA", "GAMMA", "IDX"), rows(table[0]));
		// -1 means no column name starts with "Enabled".
		assertEquals("Enabled: a what-if report's column only", -1, column(table[0], "Enabled"));
		// Row 1 is ALPHA, after All. The click is repeated until the renderer shows the box
		// selected, because the first click may arrive before the column is ready.
		boolean[] ticked = { false }; // the Hedge column's box on the ALPHA row: a click ticks it
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !ticked[0];) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				int c = column(table[0], "Hedge");
				Rectangle at = table[0].getGrid().getCellRect(1, c, false);
				table[0].getGrid().dispatchEvent(new MouseEvent(table[0].getGrid(), MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
						(int) at.getCenterX(), (int) at.getCenterY(), 1, false, MouseEvent.BUTTON1));
				Component box = table[0].getGrid().prepareRenderer(table[0].getGrid().getCellRenderer(1, c), 1, c);
				ticked[0] = box instanceof AbstractButton && ((AbstractButton) box).isSelected();
			});
		}
		assertEquals(true, ticked[0]);
		JComponent header = table[0].getGrid().getTableHeader();
		SwingUtilities.invokeAndWait(() -> {
			// Falls back to the whole header if no Size column exists.
			Rectangle size = header.getBounds();
			for (int c = 0; c < table[0].getGrid().getColumnCount(); c++) {
				if ("Size".equals(table[0].getGrid().getColumnName(c))) {
					size = table[0].getGrid().getTableHeader().getHeaderRect(c);
				}
			}
			rightClick(header, size);
			click("Sort Column Size", "Sort Column Desc");
		});
		// Sorted by Size, descending; All stays first.
		assertEquals(Arrays.asList("All", "GAMMA", "ALPHA", "IDX", "BETA"), rows(table[0]));
		SwingUtilities.invokeAndWait(() -> { // the delta dollars (delta x underlying's price) as a share of the net liquidation value
			rightClick(header, table[0].getGrid().getTableHeader().getHeaderRect(column(table[0], "Exposure")));
			click("Display Percentage");
		});
		List<String> perc = new ArrayList<>();
		// Waits for ALPHA's share, 168,812.5 / 260,883 = 64.71%.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !perc.contains("64.71%");) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				perc.clear();
				// c >= 0 guards the pass before the percent column appears.
				for (int r = 0, c = column(table[0], "Exposure Perc"); c >= 0 && r < table[0].getGrid().getRowCount(); r++) {
					perc.add(((javax.swing.JLabel) table[0].getGrid().prepareRenderer(table[0].getGrid().getCellRenderer(r, c), r, c)).getText());
				}
			});
		}
		assertEquals(Arrays.asList("291.68%", "12.67%", "64.71%", "207.71%", "6.60%"), perc); // 760,954.7 33,048 (EUR 30,600) 168,812.5 541,870 17,224.2 / 260,883 (the account's cash included)
		SwingUtilities.invokeAndWait(() -> {
			// Row 0 is All, so collapsing it leaves one row.
			rightClick(table[0].getGrid(), table[0].getGrid().getCellRect(0, 0, false));
			click("Collapse Row");
		});
		assertEquals(Arrays.asList("All"), rows(table[0]));
		SwingUtilities.invokeAndWait(() -> {
			rightClick(table[0].getGrid(), table[0].getGrid().getCellRect(0, 0, false));
			click("Expand Row");
			// After All is expanded, row 2 is ALPHA; expanding it adds its stock row and its
			// expiry row.
			rightClick(table[0].getGrid(), table[0].getGrid().getCellRect(2, 0, false));
			click("Expand Row");
		});
		assertEquals(Arrays.asList("All", "GAMMA", "ALPHA", "ALPHA", "2027-12-17", "IDX", "BETA"), rows(table[0]));
		SwingUtilities.invokeAndWait(() -> {
			// Row 3 is the ALPHA stock row.
			rightClick(table[0].getGrid(), table[0].getGrid().getCellRect(3, 0, false));
			click("Close Position");
		});
		List<String> orders = ((HostAdapter) Directory.getInstance().getIaAdapter()).getTrader().getOrders();
		assertEquals("trade 1001 of Real for null", orders.get(orders.size() - 1));
		SwingUtilities.invokeAndWait(() -> { // on the ALPHA stock's row (a position, no children): ALPHA closes with all below it
			rightClick(table[0].getGrid(), table[0].getGrid().getCellRect(3, 0, false));
			click("Collapse All Row");
		});
		assertEquals(Arrays.asList("All", "GAMMA", "ALPHA", "IDX", "BETA"), rows(table[0]));
	}

	/** The grid's column whose name starts with the text, or -1. */
	private static int column(PivotTable t, String name) {
		for (int c = 0; c < t.getGrid().getColumnCount(); c++) {
			if (t.getGrid().getColumnName(c).startsWith(name)) {
				return c;
			}
		}
		return -1;
	}

	static void rightClick(JComponent c, Rectangle at) {
		// A press with popupTrigger true and button 3, which is what opens the popup.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				(int) at.getCenterX(), (int) at.getCenterY(), 1, true, MouseEvent.BUTTON3));
	}

	/** Clicks the item reached through the texts in the shown report popup. */
	static void click(String... path) {
		// The last visible ReportPopupMenu across windows wins; with none shown, menu stays null
		// and the walk below throws.
		MenuElement menu = null;
		for (Window w : Window.getWindows()) {
			ReportPopupMenu p = find(w, ReportPopupMenu.class);
			menu = p != null && p.isVisible() ? p : menu;
		}
		for (String text : path) {
			MenuElement next = null;
			// A JMenu's items are held in its popup menu. Among items with the same text, the last
			// visible one is used.
			for (MenuElement e : menu instanceof JMenu ? ((JMenu) menu).getPopupMenu().getSubElements() : menu.getSubElements()) {
				next = e instanceof AbstractButton && text.equals(((AbstractButton) e).getText()) && ((Component) e).isVisible() ? e : next;
			}
			menu = next;
		}
		((AbstractButton) menu).doClick();
	}

	private static List<String> rows(PivotTable t) throws Exception {
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// Before the table is found, t is null and the list stays empty, so the caller keeps
			// waiting.
			PivotModel m = t == null ? null : t.getModel();
			for (int r = 0; m != null && r < m.getRowCount(); r++) {
				rows.add(m.getMemberAt(r, 0).getCaption());
			}
		});
		return rows;
	}

	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T t = find(k, type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
