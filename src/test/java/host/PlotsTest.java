/*
 * Starts the program once on the sample's Real portfolio and checks its pie chart, the custom
 * scenario panel, the plot slicer's settings dialog and the chart's Vol Up15 curve. Component
 * reads go through edt, which runs a task on the event dispatch thread, waits for it and rethrows
 * the task's exception on the caller. find collects every component of a type in a tree. Waiting
 * is done in loops that call edt until a deadline. After the tests, close disposes every window
 * and sends SHUTDOWN to the in-memory HSQLDB database named risk.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.RiskNavWindowIf.PanelType;
import com.solvirix.riskNav.pie.PieChartPanel;
import com.solvirix.riskNav.pie.RiskPieDataset;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.osa.CustomScenarioPanel;
import com.solvirix.riskNav.view.plotslicer.SlicerDialog;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** The plot's and the scenario's jobs on the sample's portfolio window: the pie, the custom scenario panel and the plot slicer's settings. */
public class PlotsTest {

	/**
	 * The portfolio window that startSample returns; it has package access.
	 */
	static JFrame frame;

	@Test
	public void thePieShowsTheSamplesUnderlyingsWithBetasLoss() throws Exception {
		edt(() -> {
			// Switches the Real session's panel through its context directly, without going
			// through a menu.
			Messages.getObserver().getSessionByName("Real").getContext().setPanel(PanelType.PIE_CHART);
			return null;
		});
		// There is a single read with no wait. If the first PieChartPanel is not showing, the
		// result is null and the next assertion fails.
		RiskPieDataset pie = edt(() -> find(frame, PieChartPanel.class).get(0).isShowing() ? find(frame, PieChartPanel.class).get(0).getPieState() : null);
		assertNotNull("the pie is shown", pie);
		// The TreeMap sorts the labels, so the key set's text is in alphabetical order and the
		// assertion below does not depend on the pie's order.
		TreeMap<String, String> signs = new TreeMap<>();
		for (String key : pie.getKeys())
			signs.put(pie.getLabel(key), pie.getPnlSign(key).toString());
		assertEquals("[ALPHA, BETA, GAMMA, IDX]", signs.keySet().toString());
		// The assertion checks only that the two signs differ, not which sign each one is.
		assertTrue(signs.toString(), !signs.get("BETA").equals(signs.get("ALPHA"))); // BETA's P&L -1,265 against ALPHA's 7,260
	}

	@Test
	public void customScenarioShowsItsPanelWithTheSamplesUnderlyings() throws Exception {
		edt(() -> {
			// The menu is picked by its position in the menu bar, index 3, and not by its title.
			item(frame.getJMenuBar().getMenu(3), "Custom Scenario").doClick();
			return null;
		});
		String tables = "";
		// Polls every 300 ms for up to 20 s. The sleep is in the loop's update part, so the first
		// read happens at once.
		for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end && !tables.contains("GAMMA"); Thread.sleep(300))
			tables = edt(() -> {
				StringBuilder b = new StringBuilder();
				for (CustomScenarioPanel p : find(frame, CustomScenarioPanel.class))
					for (JTable t : p.isShowing() ? find(p, JTable.class) : new ArrayList<JTable>())
						for (int r = 0; r < t.getRowCount(); r++)
							b.append(t.getValueAt(r, 0)).append('|');
				return b.toString();
			});
		assertTrue(tables, tables.contains("ALPHA|") && tables.contains("BETA|") && tables.contains("GAMMA|"));
	}

	@Test
	public void thePlotSlicersSettingsOpen() throws Exception {
		// The dialog is modal, so invokeAndWait would not return until it closed; invokeLater lets
		// this thread go on to look for it.
		SwingUtilities.invokeLater(() -> item(frame.getJMenuBar().getMenu(2), "Plot Data Columns", "Settings").doClick()); // a modal dialog
		JDialog dialog = null;
		for (long end = System.currentTimeMillis() + 10_000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(200))
			dialog = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && !find(w, SlicerDialog.class).isEmpty())
						return (JDialog) w;
				return null;
			});
		assertNotNull("the slicer's dialog", dialog);
		JDialog shown = dialog;
		edt(() -> {
			// Disposing the dialog closes it and ends the modal wait that the earlier menu click
			// started.
			shown.dispose();
			return null;
		});
	}

	@Test
	public void theChartMenuSwitchesTheVolUpCurveOnAndOff() throws Exception {
		// The curve must be off before the first toggle, so a count of 0 confirms the starting
		// state.
		assertEquals(0, curvePoints("Vol Up15"));
		toggleCurve("Vol Up15");
		int points = 0;
		for (long end = System.currentTimeMillis() + 10_000; points == 0 && System.currentTimeMillis() < end; Thread.sleep(200))
			points = curvePoints("Vol Up15");
		// 21 points from -30 % to +30 % give 20 intervals, which is a 3 % step if the points are
		// evenly spaced.
		assertEquals("Vol Up15 drawn over the scan's moves (-30..+30 %)", 21, points);
		assertTrue("the legend shows Vol Up15", edt(() -> legendShows("Vol Up15")));
		toggleCurve("Vol Up15");
		// Switching the curve off is checked at once, with no waiting loop.
		assertEquals(0, curvePoints("Vol Up15"));
		assertTrue("the legend hides Vol Up15", !edt(() -> legendShows("Vol Up15")));
	}

	/** Right-clicks the chart and clicks the curve's item in its menu. */
	static void toggleCurve(String curve) throws Exception {
		edt(() -> {
			ChartPanel chart = plot();
			// A right-button press at (100, 100) with popupTrigger set to true, so the chart panel
			// opens its popup on the press itself.
			chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 100, 100, 1, true, MouseEvent.BUTTON3));
			for (Window w : Window.getWindows())
				for (JPopupMenu popup : find(w, JPopupMenu.class))
					for (Component c : popup.isShowing() ? popup.getComponents() : new Component[0])
						if (c instanceof JMenuItem && curve.equals(((JMenuItem) c).getText())) {
							// The popup is hidden before the click so that it does not stay open
							// over the chart.
							popup.setVisible(false);
							((JMenuItem) c).doClick();
						}
			return null;
		});
	}

	/** Points drawn of the chart's series of the legend's name. */
	static int curvePoints(String curve) throws Exception {
		// Sums the item counts of every series whose key equals the name, across all datasets, and
		// skips null datasets. A hidden curve gives 0.
		return edt(() -> {
			int points = 0;
			XYPlot plot = plot().getChart().getXYPlot();
			for (int d = 0; d < plot.getDatasetCount(); d++)
				for (int s = 0; plot.getDataset(d) != null && s < plot.getDataset(d).getSeriesCount(); s++)
					if (curve.equals(plot.getDataset(d).getSeriesKey(s)))
						points += plot.getDataset(d).getItemCount(s);
			return points;
		});
	}

	/** The chart of the plot below the grid. */
	static ChartPanel plot() {
		// Returns the first ChartPanel inside the first showing ChartView, or null if no ChartView
		// is showing.
		for (ChartView view : find(frame, ChartView.class))
			if (view.isShowing())
				return find(view, ChartPanel.class).get(0);
		return null;
	}

	private static boolean legendShows(String curve) {
		// A legend entry is recognised by its exact label text, the curve's name wrapped in HTML
		// bold.
		for (JLabel l : find(frame, JLabel.class))
			if (l.isShowing() && ("<html><b>" + curve + "</b></html>").equals(l.getText()))
				return true;
		return false;
	}

	@BeforeClass
	public static void open() throws Exception {
		frame = startSample();
	}

	/** Starts the program on the sample's Real portfolio and answers its window once it shows (5 s later). */
	static JFrame startSample() throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		AtomicReference<JFrame> found = new AtomicReference<>();
		// Looks for a new JFrame that contains a MainView, every 300 ms for up to 60 s.
		for (long end = System.currentTimeMillis() + 60_000; found.get() == null && System.currentTimeMillis() < end; Thread.sleep(300))
			edt(() -> {
				for (Window w : Window.getWindows())
					if (!before.contains(w) && w instanceof JFrame && !find(w, MainView.class).isEmpty())
						found.set((JFrame) w);
				return null;
			});
		// There is a fixed 5 s wait after the search ends, even when it timed out; in that case
		// null is returned.
		Thread.sleep(5000);
		return found.get();
	}

	/** Closes the windows and the program's in-memory database. */
	@AfterClass
	public static void close() throws Exception {
		// Every window is disposed on the event dispatch thread first, and only then is the
		// database shut down.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
	}

	/**
	 * Follows the texts in order, starting from the menu. At each step it searches the current
	 * item's menu components, and the last match wins. Every step but the last must therefore land
	 * on a JMenu; if a text is not found, the search stays on the previous menu.
	 */
	static JMenuItem item(JMenu menu, String... path) {
		JMenuItem found = menu;
		for (String text : path)
			for (Component c : ((JMenu) found).getMenuComponents())
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					found = (JMenuItem) c;
		return found;
	}

	/**
	 * Includes c itself if it is of the type, then every descendant, depth-first in pre-order.
	 */
	static <T> List<T> find(Component c, Class<T> type) {
		List<T> l = new ArrayList<>();
		if (type.isInstance(c))
			l.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				l.addAll(find(child, type));
		return l;
	}

	/**
	 * The task's Exception is caught on the event dispatch thread and rethrown here, so the test
	 * fails with the task's own exception.
	 */
	static <T> T edt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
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
