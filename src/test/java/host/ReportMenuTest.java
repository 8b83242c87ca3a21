/*
 * Exercises the portfolio window's Report and View menus on the sample. These are CSV export, the
 * report submenu, the designer undone by Reset Report and Restore Factory Configuration, the
 * Right, Long Short, Strategy and Expiry items, and the header popup's Insert Column. columns and
 * rows render the header or the first column as "|a|b|" text, so a check such as
 * contains("|Price|") matches a whole name. The tests poll these until the grid changes. Dialogs
 * are looked up by waitFor in windows other than the portfolio's. Most tests undo their change at
 * the end, so the grid is back on Risk By Underlying with its usual columns. open also dismisses
 * the dialog a fresh settings folder shows.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;

/** The window's Report menu on the sample: the export of the grid, and the designer's change put back by Reset Report and Restore Factory Configuration. */
public class ReportMenuTest {

	/**
	 * The portfolio window found in open; all helpers read it.
	 */
	private static JFrame frame;

	@Test
	public void exportToCsvWritesTheGridsRowsToAFileNamedAfterThePortfolio() throws Exception {
		// A fresh temporary folder, so an older Real.csv can't satisfy the existence check.
		File dir = Files.createTempDirectory("export").toFile();
		edt(() -> {
			item("Report", "Portfolio").doClick(); // its Underlying column is drawn by the program's member renderer
			return null;
		});
		// The Portfolio report is shown once the first column is Underlying.
		for (long end = System.currentTimeMillis() + 30_000; !columns().startsWith("|Underlying|") && System.currentTimeMillis() < end;)
			Thread.sleep(200);
		// invokeLater, because the file chooser is modal: clicking inside edt would block the
		// event thread until the chooser closed, and the test could not reach it.
		SwingUtilities.invokeLater(() -> item("Export", "Export To Csv").doClick());
		JFileChooser chooser = waitFor(JFileChooser.class);
		// The suggested name comes from the portfolio name "Real" given to Main.start.
		assertEquals("Real.csv", chooser.getSelectedFile().getName());
		edt(() -> {
			// Keeps the suggested name but points it into the temporary folder.
			chooser.setSelectedFile(new File(dir, chooser.getSelectedFile().getName()));
			chooser.approveSelection();
			return null;
		});
		File file = new File(dir, "Real.csv");
		// Polls for up to 10 s until the file has been created.
		for (long end = System.currentTimeMillis() + 10_000; !file.exists() && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		edt(() -> null); // the program writes the file on the event thread, after creating it: wait until it is written
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		String text = String.join("\n", lines);
		String grid = edt(() -> { // the grid's header and rows, as a user reads them
			StringBuilder b = new StringBuilder();
			JTable t = table();
			// r = -1 writes the header line before the rows.
			for (int r = -1; r < t.getRowCount(); r++) {
				for (int c = 0; c < t.getColumnCount(); c++) {
					// The renderer's text is what the user sees, including the grid's number
					// formatting.
					Object v = r < 0 ? t.getColumnName(c) : ((JLabel) t.prepareRenderer(t.getCellRenderer(r, c), r, c)).getText();
					// Member cells lose leading spaces and a "+ " or "- " mark, e.g. "  + ALPHA"
					// becomes "ALPHA", as the file holds the bare caption.
					v = r >= 0 && t.getValueAt(r, c) instanceof MyMember ? v.toString().replaceFirst("^\\s*([-+] )?", "") : v;
					b.append(c == 0 ? "" : ",").append('"').append(v).append('"');
				}
				// No line break after the last row, because joining readAllLines drops the file's
				// final break.
				b.append(r + 1 < t.getRowCount() ? "\n" : "");
			}
			return b.toString();
		});
		assertEquals(grid, text);
		// In the ALPHA row, 200 at 182.50 gives the value 36,500.00; GAMMA shows 500 at 61.20.
		assertTrue(text, text.contains("\"ALPHA\",\"ALPHA\",\"200\",\"182.50\",\"36,500.00\"") && text.contains("\"GAMMA\",\"GAMMA\",\"500\",\"61.20\"") && !text.contains("1001"));
		edt(() -> {
			// Puts back Risk By Underlying and waits until Underlying is no longer the first
			// column.
			item("Report", "Risk By Underlying").doClick();
			return null;
		});
		for (long end = System.currentTimeMillis() + 30_000; columns().startsWith("|Underlying|") && System.currentTimeMillis() < end;)
			Thread.sleep(200);
	}

	@Test
	public void theReportSubmenuListsTheReportsOfTheTabsSelector() throws Exception {
		String[] lists = edt(() -> {
			String menu = "", combo = "";
			// Each submenu entry is a JMenuItem, and its text is compared with the selector items'
			// toString.
			for (Component c : ((JMenu) item("Report")).getMenuComponents())
				menu += ((JMenuItem) c).getText() + "|";
			for (JComboBox<?> b : find(frame, JComboBox.class))
				if (b.getItemCount() > 0 && b.getItemAt(0) instanceof ReportId)
					for (int i = 0; i < b.getItemCount(); i++)
						combo += b.getItemAt(i) + "|";
			return new String[] { menu, combo };
		});
		assertEquals(lists[1], lists[0]); // the menu listed all 17 reports on the Equity tab, Pnl Summary and Margin Scenarios among them
		// The submenu starts with the tab's first two reports and leaves out Pnl Summary.
		assertTrue(lists[0], lists[0].startsWith("Portfolio|Risk By Position|") && !lists[0].contains("Pnl Summary"));
	}

	@Test
	public void resetReportAndRestoreFactoryPutBackTheColumnTheDesignerTookOff() throws Exception {
		// The designer is used to take the Price column off the grid.
		hidePriceInTheDesigner();
		assertTrue(columns(), !columns().contains("|Price|"));
		edt(() -> {
			item("Reset Report").doClick();
			return null;
		});
		// Reset Report brings Price back; waitForColumns polls until it shows.
		assertTrue(columns(), waitForColumns(true).contains("|Price|"));

		hidePriceInTheDesigner();
		// invokeLater, since the confirmation dialog is modal and would block a click made inside
		// edt.
		SwingUtilities.invokeLater(() -> item("Restore Factory Configuration").doClick());
		AbstractButton yes = waitFor(AbstractButton.class, "Yes");
		edt(() -> {
			yes.doClick();
			return null;
		});
		assertTrue(columns(), waitForColumns(true).contains("|Price|"));
	}

	@Test
	public void rightFilterRunsTheGridAgainWithoutTheRowsItLeavesOut() throws Exception {
		edt(() -> {
			// Keeps only calls; the rows are read again once GAMMA is gone.
			menuItem("View", "Right", "Call").doClick();
			return null;
		});
		String rows = waitForRows(false);
		// ALPHA and BETA stay while IDX and GAMMA are left out by the call filter.
		assertTrue(rows, rows.contains("|ALPHA|") && rows.contains("|BETA|") && !rows.contains("|IDX|") && !rows.contains("|GAMMA|"));
		edt(() -> {
			menuItem("View", "Right", "All").doClick();
			return null;
		});
		// All brings IDX back; the message still shows the filtered rows.
		assertTrue(rows, waitForRows(true).contains("|IDX|"));
	}

	/** View > Long Short and View > Strategy lay the rows out by long and short positions, by strategy (the grid ran the rows it showed before: Contract alone). */
	@Test
	public void longShortAndStrategyAddTheirColumnToTheRows() throws Exception {
		// Each item is ticked, checked, and unticked before the next one.
		for (String item : new String[] { "Long Short", "Strategy" }) {
			edt(() -> {
				menuItem("View", item).doClick();
				return null;
			});
			// The column name is the item's text without its space, e.g. "Long Short" gives
			// LongShort.
			String columns = columns(), dimension = item.replace(" ", "");
			for (long end = System.currentTimeMillis() + 30_000; !columns.startsWith("|" + dimension + "|") && System.currentTimeMillis() < end; Thread.sleep(200))
				columns = columns();
			// The new dimension comes first, before Contract.
			assertTrue(columns, columns.startsWith("|" + dimension + "|Contract|"));
			edt(() -> {
				menuItem("View", item).doClick();
				return null;
			});
			// Waits until Contract is the first column again before the next item.
			for (long end = System.currentTimeMillis() + 30_000; !columns().startsWith("|Contract|") && System.currentTimeMillis() < end;)
				Thread.sleep(200);
		}
	}

	/** On Risk By Position, which shows the expiry, View > Expiry is ticked: one click hides the Expiry column (the first click ticked it and changed nothing). */
	@Test
	public void expiryItemFollowsTheReportShown() throws Exception {
		// The tab's own report selector, taken from the MainView.
		JComboBox<?> reports = edt(() -> find(frame, MainView.class).get(0).getTabView().getComponentFactory().getReportSelector());
		edt(() -> { reports.setSelectedItem(ReportId.RISK_BY_POSITION); return null; });
		for (long end = System.currentTimeMillis() + 30_000; !columns().contains("|Expiry|") && System.currentTimeMillis() < end;)
			Thread.sleep(200);
		edt(() -> { menuItem("View", "Expiry").doClick(); return null; });
		String columns = columns();
		for (long end = System.currentTimeMillis() + 30_000; columns.contains("|Expiry|") && System.currentTimeMillis() < end; Thread.sleep(200))
			columns = columns();
		// Ticks Expiry again and restores Risk By Underlying in one event-thread task; columns
		// were read before.
		edt(() -> { menuItem("View", "Expiry").doClick(); reports.setSelectedItem(ReportId.RISK_BY_UNDERLYING); return null; });
		assertTrue(columns, !columns.contains("|Expiry|"));
	}

	/** The header popup's Insert Column opens the report's measure menus at the column (the job of the menu ShowMenuAction opens in the other part). */
	@Test
	public void insertColumnFromTheHeaderPopupAddsTheChosenMeasure() throws Exception {
		edt(() -> {
			JTable t = table();
			Rectangle at = null;
			for (int c = 0; c < t.getColumnCount(); c++)
				at = "Price".equals(t.getColumnName(c)) ? t.getTableHeader().getHeaderRect(c) : at;
			// A right-button press flagged as a popup trigger at the Price header cell's centre
			// opens the header popup.
			t.getTableHeader().dispatchEvent(new MouseEvent(t.getTableHeader(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, (int) at.getCenterX(), (int) at.getCenterY(), 1, true, MouseEvent.BUTTON3));
			MenuElement menu = null;
			// The visible ReportPopupMenu in any window is the one just opened.
			for (Window w : Window.getWindows())
				for (ReportPopupMenu p : find(w, ReportPopupMenu.class))
					menu = p.isVisible() ? p : menu;
			for (String text : new String[] { "Insert Column", "Price Columns", "Close Price" }) {
				MenuElement next = null;
				// A JMenu's entries sit on its popup menu, while the top popup lists its entries
				// directly; hidden entries are skipped.
				for (MenuElement e : menu instanceof JMenu ? ((JMenu) menu).getPopupMenu().getSubElements() : menu.getSubElements())
					next = e instanceof AbstractButton && text.equals(((AbstractButton) e).getText()) && ((Component) e).isVisible() ? e : next;
				menu = next;
			}
			((AbstractButton) menu).doClick();
			return null;
		});
		String columns = columns();
		// The new measure's column is named ClosePrice, without the space.
		for (long end = System.currentTimeMillis() + 30_000; !columns.contains("|ClosePrice|") && System.currentTimeMillis() < end; Thread.sleep(200))
			columns = columns();
		assertTrue(columns, columns.contains("|ClosePrice|"));
	}

	private static String waitForRows(boolean withGamma) throws Exception {
		String rows = rows();
		// Polls every 200 ms for up to 30 s until GAMMA's presence matches withGamma.
		for (long end = System.currentTimeMillis() + 30_000; rows.contains("|GAMMA|") != withGamma && System.currentTimeMillis() < end; Thread.sleep(200))
			rows = rows();
		return rows;
	}

	private static String rows() throws Exception {
		return edt(() -> {
			StringBuilder b = new StringBuilder("|");
			JTable t = table();
			for (int r = 0; r < t.getRowCount(); r++)
				b.append(t.getValueAt(r, 0) instanceof MyMember ? ((MyMember) t.getValueAt(r, 0)).getCaption() : t.getValueAt(r, 0)).append('|');
			return b.toString();
		});
	}

	private static void hidePriceInTheDesigner() throws Exception {
		// invokeLater, since the designer dialog is modal.
		SwingUtilities.invokeLater(() -> item("Designer").doClick());
		JCheckBox price = waitFor(JCheckBox.class, "Price");
		AbstractButton ok = waitFor(AbstractButton.class, "OK");
		edt(() -> {
			// Untick and OK run in one event-thread task, so the dialog closes with Price off.
			price.setSelected(false);
			ok.doClick();
			return null;
		});
		waitForColumns(false);
	}

	private static String waitForColumns(boolean withPrice) throws Exception {
		String columns = columns();
		// Polls every 200 ms for up to 30 s until Price's presence matches withPrice; the last
		// header text is returned either way.
		for (long end = System.currentTimeMillis() + 30_000; columns.contains("|Price|") != withPrice && System.currentTimeMillis() < end; Thread.sleep(200))
			columns = columns();
		return columns;
	}

	private static String columns() throws Exception {
		return edt(() -> {
			StringBuilder b = new StringBuilder("|");
			JTable t = table();
			for (int c = 0; c < t.getColumnCount(); c++)
				b.append(t.getColumnName(c)).append('|');
			return b.toString();
		});
	}

	/**
	 * The first JTable inside the first showing pivot table; null while none is showing, which
	 * open checks.
	 */
	private static JTable table() {
		for (PivotTable p : find(frame, PivotTable.class))
			if (p.isShowing())
				return find(p, JTable.class).get(0);
		return null;
	}

	/** The Report menu's item on that path. */
	private static JMenuItem item(String... path) {
		return menuItem("Report", path);
	}

	/** The item on that path of the menu bar's menu of that name. */
	private static JMenuItem menuItem(String menu, String... path) {
		JMenuItem found = null;
		// When several menus share the name, the last wins; each path step then searches the
		// current item's children.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			if (menu.equals(frame.getJMenuBar().getMenu(i).getText()))
				found = frame.getJMenuBar().getMenu(i);
		for (String text : path)
			for (Component c : ((JMenu) found).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					found = (JMenuItem) c;
		return found;
	}

	/** The first showing component of that type (with that text) in a window other than the portfolio's. */
	private static <T extends Component> T waitFor(Class<T> type, String... text) throws Exception {
		// compareAndSet keeps the first match, so later windows do not replace it.
		AtomicReference<T> found = new AtomicReference<>();
		for (long end = System.currentTimeMillis() + 30_000; found.get() == null && System.currentTimeMillis() < end; Thread.sleep(200))
			edt(() -> {
				for (Window w : Window.getWindows())
					if (w != frame && w.isShowing())
						for (T c : find(w, type))
							if (c.isShowing() && (text.length == 0 || text[0].equals(((AbstractButton) c).getText())))
								found.compareAndSet(null, c);
				return null;
			});
		// Fails naming the type and text after 30 s without a match.
		assertTrue(type.getSimpleName() + " " + Arrays.toString(text), found.get() != null);
		return found.get();
	}

	@BeforeClass
	public static void open() throws Exception {
		// The windows open before the start, so the new portfolio window can be told apart.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		AtomicReference<JFrame> found = new AtomicReference<>();
		for (long end = System.currentTimeMillis() + 60_000; found.get() == null && System.currentTimeMillis() < end; Thread.sleep(300))
			edt(() -> {
				for (Window w : Window.getWindows())
					if (!before.contains(w) && w instanceof JFrame && !find(w, MainView.class).isEmpty())
						found.set((JFrame) w);
				return null;
			});
		frame = found.get();
		// The grid is ready once the showing table holds more than one row.
		for (long end = System.currentTimeMillis() + 60_000; !edt(() -> table() != null && table().getRowCount() > 1) && System.currentTimeMillis() < end;)
			Thread.sleep(300);
		AbstractButton ok = waitFor(AbstractButton.class, "OK"); // the trader personality chooser of a fresh settings folder
		// The click runs on the event thread and the chooser closes before any test starts.
		SwingUtilities.invokeAndWait(ok::doClick);
	}

	private static <T> List<T> find(Component c, Class<T> type) {
		// Depth-first, listing c itself before its children.
		List<T> l = new ArrayList<>();
		if (type.isInstance(c))
			l.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				l.addAll(find(child, type));
		return l;
	}

	private static <T> T edt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// Blocks until the task has run on the event thread; a checked exception it throws is
		// rethrown below to the calling test.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}
}
