/*
 * Starts the host's portfolio window on the sample with "Real" and checks its own controls by
 * reading the showing grid as text. open finds the window that appeared after Main.start and holds
 * a MainView, then waits until its grid shows GAMMA under a Size column. The tests poll through
 * grid, either with waitFor or in their own timed loops, and assert on the last text read so a
 * failure prints the grid. Every Swing access goes through edt, which runs a task on the event
 * thread and rethrows the task's exception on the test thread.
 */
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
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.StatusBarView;

/** The portfolio window's own controls on the sample: the P&L tab, the report selector and a measure's menu switch. */
public class PortfolioJobsTest {

	/**
	 * The new portfolio window found in open; each test reads and drives it.
	 */
	private static JFrame frame;

	@Test
	public void theProfitAndLossTabShowsTheSamplesProfitAndLossByProductType() throws Exception {
		edt(() -> {
			MainView tabs = find(frame, MainView.class).get(0);
			// Picks the tab by its title, so the test does not depend on the tab order.
			tabs.setSelectedIndex(tabs.indexOfTab("P&L"));
			return null;
		});
		// Waits for an Equity row under a PnL Conv column; the returned text is asserted after the
		// tab has been switched back.
		String rows = waitFor("Equity", "PnL Conv");
		edt(() -> {
			MainView tabs = find(frame, MainView.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab("Equity")); // as the next windows open
			return null;
		});
		// The message is the grid text, so a failure shows which of the rows or figures is
		// missing.
		assertTrue(rows, rows.contains("Equity|") && rows.contains("13,152.00") && rows.contains("Forex|") && rows.contains("137.50"));
	}

	@Test
	public void theReportSelectorAndTheMetricsMenuChangeTheGrid() throws Exception {
		edt(() -> {
			// select sets the report through the combo box that holds ReportId items, as a user
			// picking from the tab's selector.
			select(ReportId.RISK_BY_POSITION);
			return null;
		});
		String rows = waitFor("OPT|", "Delta Sa");
		// The put's row carries its expiry, strike, right and asset type cells in that order, so
		// the report lists positions, not underlyings.
		assertTrue(rows, rows.contains("Asset Type|") && rows.contains("2027-12-17|170|P|OPT|"));
		edt(() -> {
			// The Delta item toggles the column; the loop below waits until the Delta Sa header is
			// gone.
			item(frame.getJMenuBar().getMenu(2), "Position Risk", "Delta").doClick();
			return null;
		});
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && rows.contains("Delta Sa");)
			rows = edt(PortfolioJobsTest::grid);
		edt(() -> { // the settings keep the report and its columns for the next windows
			// Clicking the same item again turns Delta back on before the report is restored.
			item(frame.getJMenuBar().getMenu(2), "Position Risk", "Delta").doClick();
			select(ReportId.RISK_BY_UNDERLYING);
			return null;
		});
		// The rows read after the toggle keep Gamma Sa and the option rows, so only the one
		// measure left.
		assertTrue(rows, !rows.contains("Delta Sa") && rows.contains("Gamma Sa") && rows.contains("OPT|"));
	}

	@Test
	public void theStatusBarShowsTheMarginFormatted() throws Exception {
		String text = "";
		// Each label is written between '|' marks, so the pattern matches only a whole label text
		// such as "113,735 USD"; "999 USD" fails because (,\d{3})+ needs at least one group. (?s)
		// lets .* cross line breaks in label texts.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !text.matches("(?s).*\\|\\d{1,3}(,\\d{3})+ USD\\|.*"); Thread.sleep(300))
			text = edt(() -> {
				StringBuilder b = new StringBuilder("|");
				for (StatusBarView s : find(frame, StatusBarView.class))
					for (JLabel l : find(s, JLabel.class))
						b.append(l.getText()).append('|');
				return b.toString();
			});
		assertTrue(text, text.matches("(?s).*\\|\\d{1,3}(,\\d{3})+ USD\\|.*")); // the maintenance margin, e.g. 113,735 USD
	}

	/** Contract Risk > Model Price shows the positions' model prices: a position's price until the price scans know its contract (the column stayed empty). */
	@Test
	public void theModelPriceColumnShowsThePositionsModelPrice() throws Exception {
		edt(() -> {
			// The Model Price item toggles the column on; the same click at the end toggles it
			// off.
			item(frame.getJMenuBar().getMenu(2), "Contract Risk", "Model Price").doClick();
			return null;
		});
		String rows = "", gamma = "";
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !gamma.equals("61.20"); Thread.sleep(300)) {
			rows = edt(PortfolioJobsTest::grid);
			// indexOf gives -1 while the header lacks ModelPrice, and column > 0 then skips every
			// row.
			int column = Arrays.asList(rows.split("\n")[0].split("\\|")).indexOf("ModelPrice");
			for (String row : rows.split("\n"))
				gamma = column > 0 && row.startsWith("GAMMA|") ? row.split("\\|")[column] : gamma;
		}
		edt(() -> {
			item(frame.getJMenuBar().getMenu(2), "Contract Risk", "Model Price").doClick();
			return null;
		});
		assertTrue(rows, gamma.equals("61.20"));
	}

	/** The Hedge column draws a check box or nothing: no figure (IDX showed -100, the value of its cell). */
	@Test
	public void theHedgeColumnShowsNoFigure() throws Exception {
		// Waits until the IDX row and the Hedge column are both in the grid.
		waitFor("IDX", "Hedge");
		String shown = edt(() -> {
			StringBuilder b = new StringBuilder();
			for (PivotTable p : find(frame, PivotTable.class))
				for (JTable t : p.isShowing() ? find(p, JTable.class) : new ArrayList<JTable>())
					for (int c = 0; c < t.getColumnCount(); c++)
						for (int r = 0; "Hedge".equals(t.getColumnName(c)) && r < t.getRowCount(); r++) {
							// prepareRenderer gives the component the table would paint; a
							// renderer that is not a JLabel, such as a check box, adds an empty
							// text.
							Component cell = t.prepareRenderer(t.getCellRenderer(r, c), r, c);
							b.append(cell instanceof JLabel ? ((JLabel) cell).getText() : "").append('|');
						}
			return b.toString();
		});
		// length > 0 proves at least one Hedge cell was read, and removing the '|' marks leaves
		// nothing only when every cell showed no text.
		assertTrue(shown, shown.length() > 0 && shown.replace("|", "").isEmpty());
	}

	private static void select(ReportId report) {
		// Every combo box whose current item is a ReportId gets the report; others are left as
		// they are.
		for (JComboBox<?> c : find(frame, JComboBox.class))
			if (c.getSelectedItem() instanceof ReportId)
				c.setSelectedItem(report);
	}

	/** Starts the host on the sample and waits for the new portfolio window's first grid; both tests leave it so. */
	@BeforeClass
	public static void open() throws Exception {
		// The windows open before the start, so the loop below can tell the new portfolio window
		// apart.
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
		// The grid is ready once GAMMA and a Size column show, the state every test starts from.
		waitFor("GAMMA", "Size");
	}

	/** The grid's header and rows once they hold both texts (as they are at the time limit otherwise). */
	private static String waitFor(String text, String column) throws Exception {
		String rows = "";
		// Polls every 300 ms for at most 60 s; the text read last is returned even if it never
		// held both.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !(rows.contains(text) && rows.contains(column)); Thread.sleep(300))
			rows = edt(PortfolioJobsTest::grid);
		return rows;
	}

	/** The shown grid as text: the header, then each row's member captions and cells. */
	private static String grid() {
		StringBuilder b = new StringBuilder();
		for (PivotTable p : find(frame, PivotTable.class))
			for (JTable t : p.isShowing() ? find(p, JTable.class) : new ArrayList<JTable>()) {
				for (int c = 0; c < t.getColumnCount(); c++)
					b.append(t.getColumnName(c)).append('|');
				for (int r = 0; r < t.getRowCount(); r++) {
					b.append('\n');
					for (int c = 0; c < t.getColumnCount(); c++) {
						// Row header columns, those below the model's header column count, show
						// the member's caption; a cell with no member falls back to the table's
						// value.
						Object v = c < p.getModel().getHeaderColumnCount() && p.getModel().getMemberAt(r, c) != null ? p.getModel().getMemberAt(r, c).getCaption() : t.getValueAt(r, c);
						b.append(v).append('|');
					}
				}
			}
		return b.toString();
	}

	private static JMenuItem item(JMenu menu, String... path) {
		// Starts at the menu and, for each text, moves to the matching child item; when several
		// children match, the last wins.
		JMenuItem found = menu;
		for (String text : path)
			for (Component c : ((JMenu) found).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					found = (JMenuItem) c;
		return found;
	}

	private static <T> List<T> find(Component c, Class<T> type) {
		// Depth-first, listing c itself before its children, so results follow the component
		// tree's order.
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
		// invokeAndWait blocks until the task has run on the event thread; it cannot be called
		// from that thread itself.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		// A checked exception thrown by the task reaches the calling test instead of being lost on
		// the event thread.
		if (error.get() != null)
			throw error.get();
		return result.get();
	}
}
