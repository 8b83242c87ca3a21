/*
 * Drives the program's portfolio window on the sample through its Report menu items and through
 * its root pane's STRESS_TEST and DBMANAGER actions, then reads the windows these open. Setup
 * points riskenv.dir into a fresh temporary directory and sets the nightly and margin-report
 * properties, all before Main.start is called. Every Swing read and click runs on the event
 * dispatch thread. Tests wait with poll, which re-checks a condition there every half second for
 * up to a minute. Windows are found by their exact title, so the checks depend on the titles the
 * program gives its dialogs.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The host's services that the portfolio window on the sample asks for through its menus and keys (a nightly build). */
public class HostServicesTest {

	/**
	 * The portfolio window that start picks out: a window that is new since the start and is a
	 * JFrame with a menu bar. Every test shares it.
	 */
	private static JFrame frame;
	/**
	 * The env subdirectory of a new temporary directory. The stress test looks for its request log
	 * in env's parent, not in env.
	 */
	private static Path env;

	@BeforeClass
	public static void start() throws Exception {
		// resolve only builds the path; nothing here creates the env directory itself.
		env = Files.createTempDirectory("services").resolve("env");
		System.setProperty("riskenv.dir", env.toString());
		System.setProperty("riskenv.nightly", "true");
		System.setProperty("risknav.debug.showmarginreport", "true");
		// The windows open before the start are recorded so that the scan below can take only
		// windows the start created.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				// If several new frames with menu bars are open, the last one listed is kept.
				if (!before.contains(w) && w instanceof JFrame && ((JFrame) w).getJMenuBar() != null) frame = (JFrame) w;
			}
		});
	}

	/** Report > Charged Exposure Fee: the account's row holds the fee of its positions' average loss over the price moves. */
	@Test
	public void chargedExposureFeeShowsTheAccountsFee() throws Exception {
		// invokeAndWait returns once the click is handled, but the table's rows may come later, so
		// they are polled for below.
		SwingUtilities.invokeAndWait(() -> menuItem(frame.getJMenuBar(), "Charged Exposure Fee").doClick());
		// A one-element array lets the lambda keep the last row it read, which the failure message
		// then shows.
		String[] row = { "" };
		assertTrue("row: " + row[0], poll(() -> {
			JTable table = (JTable) find(window("Charged Exposure Fee"), JTable.class);
			// Reads column 0 and column 3 of the first row. A missing window makes find return
			// null, and that or an empty table counts as not yet.
			row[0] = table == null || table.getRowCount() == 0 ? "" : table.getValueAt(0, 0) + " " + table.getValueAt(0, 3);
			// This is a prefix match, so any digits or text after the fee still pass.
			return row[0].startsWith("U100001 81.35");
		}));
	}

	/** Report > Margin Report: the host's report shows the margin of the sample's positions (the status bar's 113,735 USD). */
	@Test
	public void marginReportShowsTheMargin() throws Exception {
		// The status bar's 113,735 is this maintenance figure, 113,734.94, rounded to the unit.
		assertTrue(hostReport("Margin Report", "Margin Report Real").contains("maintenance: 113,734.94  currency: USD"));
	}

	/** Report > Stock Yield Enhancement on the real portfolio: the host's page shows the long stocks' lending yield. */
	@Test
	public void stockYieldShowsTheLongStocks() throws Exception {
		String text = hostReport("Stock Yield Enhancement", "Stock Yield Enhancement");
		assertTrue(text, text.contains("symbol: ALPHA  quantity: 200.00  collateral_amount: 36,500.00  market_rate: 2.40") && text.contains("total_monthly_net_fee: 75.06"));
	}

	/** The message of the host's dialog of that title that the Report menu's item opens (the dialog is closed). */
	private static String hostReport(String item, String title) throws Exception {
		// This uses invokeLater because a modal dialog would keep invokeAndWait from returning
		// until the dialog closed. This thread goes on to poll for the window instead.
		SwingUtilities.invokeLater(() -> menuItem(frame.getJMenuBar(), item).doClick());
		String[] text = { "" };
		assertTrue(title, poll(() -> window(title) != null));
		SwingUtilities.invokeAndWait(() -> {
			// The first JOptionPane in the dialog holds the report. String.valueOf turns a message
			// that is not a string into its toString text.
			text[0] = String.valueOf(((javax.swing.JOptionPane) find(window(title), javax.swing.JOptionPane.class)).getMessage());
			// Disposing the dialog here lets the next report test find its own window by title.
			window(title).dispose();
		});
		return text[0];
	}

	/** Ctrl+Shift+X, Start: the stress test's requests are answered by the price-scan server and its request log is written. */
	@Test
	public void stressTestWritesItsRequestLog() throws Exception {
		// Runs the action bound to the STRESS_TEST key in the root pane's action map directly,
		// with a null event, as the key press would.
		SwingUtilities.invokeAndWait(() -> frame.getRootPane().getActionMap().get("STRESS_TEST").actionPerformed(null));
		assertTrue("window", poll(() -> window("Stress Test") != null));
		SwingUtilities.invokeAndWait(() -> {
			// The duration field is found by position: it is child 7 of the first text field's
			// parent. Any change to the dialog's layout moves it.
			JTextField duration = (JTextField) ((Container) find(window("Stress Test"), JTextField.class)).getParent().getComponent(7);
			duration.setText("2");
			click(window("Stress Test"), "Start");
		});
		File[] logs = { null };
		assertTrue("request log", poll(() -> {
			// The temporary directory is searched for files named requestlog-*. listFiles gives
			// null on an I/O failure, and that counts as not found.
			File[] found = env.getParent().toFile().listFiles((d, n) -> n.startsWith("requestlog-"));
			logs[0] = found == null || found.length == 0 ? null : found[0];
			// The file is read again on every poll, so a log that is still being written passes
			// once ",200,0," appears in it.
			return logs[0] != null && new String(Files.readAllBytes(logs[0].toPath())).contains(",200,0,");
		}));
	}

	/** Ctrl+Shift+F3 opens HSQLDB's database manager on the program's database; closing the manager leaves the program running. */
	@Test
	public void databaseManagerClosesWithoutEndingTheProgram() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.getRootPane().getActionMap().get("DBMANAGER").actionPerformed(null));
		Window[] manager = { null };
		assertTrue("manager", poll(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && Arrays.stream(w.getWindowListeners()).anyMatch(l -> l instanceof org.hsqldb.util.DatabaseManagerSwing)) manager[0] = w;
			return manager[0] != null;
		}));
		// A WINDOW_CLOSING event is sent, as the window's close button would send it, so the
		// manager's own close handling runs.
		SwingUtilities.invokeAndWait(() -> manager[0].dispatchEvent(new WindowEvent(manager[0], WindowEvent.WINDOW_CLOSING)));
		// A fixed two-second wait gives any shutdown that the close sets off time to happen before
		// the frame is checked.
		Thread.sleep(2000);
		assertTrue("the portfolio window still open", frame.isShowing());
	}

	/**
	 * Returns the showing Frame or Dialog whose title is exactly this text; windows of other kinds
	 * have no title and are skipped. It returns null when there is none, and callers treat that as
	 * not yet open.
	 */
	private static Window window(String title) {
		for (Window w : Window.getWindows()) {
			String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
			if (w.isShowing() && title.equals(t)) return w;
		}
		return null;
	}

	/**
	 * Searches depth-first and returns the first match. A JMenu's items are reached through
	 * getMenuComponents, because they sit in its popup rather than among its own children.
	 */
	private static JMenuItem menuItem(Component c, String text) {
		if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			JMenuItem found = menuItem(child, text);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Each round sleeps 500 ms before checking, so even a condition that is already met takes half
	 * a second. An exception inside the condition counts as false, and the result of the last
	 * check is returned after 60 s.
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
	 * Searches depth-first and returns the first component of the type. A null start gives null,
	 * so a window that is not open yet yields no component.
	 */
	private static Component find(Component c, Class<?> type) {
		if (c == null || type.isInstance(c)) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = find(child, type);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Clicks every button in the tree with this text, not just the first one.
	 */
	private static void click(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) ((AbstractButton) c).doClick();
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) click(child, text);
	}
}
