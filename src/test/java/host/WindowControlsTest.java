/*
 * Exercises the Options menu and the filter bar of the sample's window, which
 * PlotsTest.startSample opens once for the class and which is closed after every test has run. All
 * tests share the static frame, so any setting one of them changes carries over into the others.
 * Components are looked up through PlotsTest.find and BetaSettingsTest, Swing state is read inside
 * edt, and waits go through poll. Menu items that open modal dialogs are clicked with invokeLater,
 * which leaves the test thread free to fill in and confirm those dialogs.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.CountSelectorPanel;
import com.solvirix.riskNav.view.DrillingDialog;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.StatusBarView;
import com.solvirix.riskNav.view.osa.DateCurveListRenderer;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;
import com.solvirix.riskNav.view.theoreticalPrice.LegendEntry;

/** The window's controls on the sample's Real window: Options > Dashboard, the custom scenario, the personality, the scale. */
public class WindowControlsTest {

	/**
	 * Shared by every test; it is set in open before any of them runs.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void open() throws Exception {
		frame = PlotsTest.startSample();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}

	/** Options > Dashboard hides the dashboard strip and shows it again. */
	@Test
	public void dashboardHidesAndShowsTheStrip() throws Exception {
		// Every test here reaches Options as menu index 3 of the frame's menu bar.
		JMenuItem dashboard = edt(() -> item(frame.getJMenuBar().getMenu(3), "Dashboard"));
		assertTrue("the strip at start", poll(() -> find(frame, StatusBarView.class).get(0).isShowing()));
		edt(() -> { dashboard.doClick(); return null; });
		assertTrue("the strip hidden", poll(() -> !find(frame, StatusBarView.class).get(0).isShowing()));
		// The second click puts the strip back, so later tests see the window as it started.
		edt(() -> { dashboard.doClick(); return null; });
		assertTrue("the strip shown again", poll(() -> find(frame, StatusBarView.class).get(0).isShowing()));
	}

	/** Options > Custom Scenario shows the panel; its Close hides it and unticks the item, so that the next click shows it again. */
	@Test
	public void customScenarioCloseUnticksTheItem() throws Exception {
		JMenuItem item = edt(() -> item(frame.getJMenuBar().getMenu(3), "Custom Scenario"));
		edt(() -> { item.doClick(); return null; });
		// The panel counts as shown once its Close button can be found; a null from
		// BetaSettingsTest.find means the button is absent.
		assertTrue("the panel's Close", poll(() -> BetaSettingsTest.find(frame, JButton.class, "Close") != null));
		edt(() -> { BetaSettingsTest.find(frame, JButton.class, "Close").doClick(); return null; });
		assertTrue("the panel hidden, the item unticked", poll(() -> BetaSettingsTest.find(frame, JButton.class, "Close") == null && !item.isSelected()));
	}

	/** Options > Loading is the window's loading state: ticked, the filter bar's Report combo takes no input; unticked, it does again. */
	@Test
	public void loadingHoldsTheFilterBar() throws Exception {
		JMenuItem loading = edt(() -> item(frame.getJMenuBar().getMenu(3), "Loading"));
		// The Report combo is told apart from the other combos by its selected item being a
		// ReportId.
		JComboBox<?> report = edt(() -> find(frame, JComboBox.class).stream().filter(c -> c.getSelectedItem() instanceof ReportId).findFirst().get());
		edt(() -> { loading.doClick(); return null; });
		assertTrue("the Report combo held", poll(() -> !report.isEnabled()));
		// Unticking Loading again leaves the filter bar usable for the tests that follow.
		edt(() -> { loading.doClick(); return null; });
		assertTrue("the Report combo free again", poll(() -> report.isEnabled()));
	}

	/** The filter bar's Date: Most Recent draws the most-recent scenario's value change (its positions' plain scans) beside the real curve. */
	@Test
	public void dateMostRecentDrawsItsCurve() throws Exception {
		JComboBox<?> date = edt(() -> {
			// The Date combo is the one drawn by a DateCurveListRenderer; if none is found, null
			// is returned and the next step fails.
			for (JComboBox<?> c : find(frame, JComboBox.class))
				if (c.getRenderer() instanceof DateCurveListRenderer)
					return c;
			return null;
		});
		edt(() -> { date.setSelectedIndex(1); return null; });
		// -30 %: -201,130 (stocks -2,410, ALPHA C -13,078, P -17,623, BETA C -5,458, IDX -162,561); +30 %: 255,443
		String expected = "-30:-201130 0:0 30:255443";
		String curve = "";
		// Re-reads the curve every 300 ms for up to 60 seconds and stops as soon as it matches;
		// the last read is what assertEquals reports.
		for (long end = System.currentTimeMillis() + 60_000; !curve.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				// Dataset 3 of the chart's XY plot holds the curve; only its series 0 is read.
				XYDataset d = find(find(frame, ChartView.class).get(0), ChartPanel.class).get(0).getChart().getXYPlot().getDataset(3); // ChartView.MOST_RECENT_SERIES
				// n is the index of the last point, or 0 when there is no dataset or no series,
				// which makes the read return "". With 21 points, n is 20 and the middle point is
				// index 10.
				int n = d == null || d.getSeriesCount() == 0 ? 0 : d.getItemCount(0) - 1;
				return n <= 0 ? "" : String.format("%.0f:%.0f %.0f:%.0f %.0f:%.0f", d.getXValue(0, 0), d.getYValue(0, 0), d.getXValue(0, n / 2),
						d.getYValue(0, n / 2), d.getXValue(0, n), d.getYValue(0, n));
			});
		assertEquals(expected, curve);
	}

	/** Date > Most Recent, > Vol Coord Scenario, then > Previous Close: their curves go, and so do their legend entries (left: the real curve's). */
	@Test
	public void datePreviousCloseLeavesTheLegendToTheCurvesShown() throws Exception {
		JComboBox<?> date = edt(() -> find(frame, JComboBox.class).stream().filter(c -> c.getRenderer() instanceof DateCurveListRenderer).findFirst().get());
		// Selecting index 1 and then 3 must each add a legend entry whose text, followed by "|",
		// equals the chosen item.
		for (int i : new int[] { 1, 3 }) {
			edt(() -> { date.setSelectedIndex(i); return null; });
			assertTrue(poll(() -> legend().contains(date.getItemAt(i) + "|")));
		}
		edt(() -> { date.setSelectedIndex(0); return null; });
		// After index 0 the shown legend must be exactly that single entry; the legend as it is at
		// call time is the failure message.
		assertTrue(edt(WindowControlsTest::legend), poll(() -> legend().equals("Cls Vol Coord Scenario|")));
	}

	/** The legend's entries shown, on the EDT. */
	private static String legend() {
		// Joins the first label of each shown entry with its HTML tags stripped and "|" appended,
		// so "<html><b>X</b></html>" becomes "X|".
		return find(frame, LegendEntry.class).stream().filter(LegendEntry::isShown).map(e -> find(e, JLabel.class).get(0).getText().replaceAll("<[^>]*>", "") + "|").collect(Collectors.joining());
	}

	/** Options > Scale: Delta in thousands and Gamma with 4 decimals reach the shown Delta Sa / Gamma Sa columns; Hedge (-[Delta]) keeps its units. */
	@Test
	public void scaleReachesTheAggregationMethodsGreekColumns() throws Exception {
		scale(Scale.S2, DecimalFormats.D4);
		// the All row: Delta Sa 1,607.20 (in thousands 1.61), Gamma Sa 8.40, Hedge -1,567 (the plain delta, negated)
		assertTrue(edt(WindowControlsTest::allRow), poll(() -> allRow().contains("|Delta Sa (Thousands)=1.61|Gamma Sa=8.4000|") && allRow().contains("|Hedge=-1,567|")));
		scale(Scale.S1, DecimalFormats.D2); // the settings outlive the test: back to units
	}

	/**
	 * Opens the Scale dialog, checks that it lists an Average Beta row, then sets Delta's scale
	 * and Gamma's digits and presses OK, all in one EDT task.
	 */
	private static void scale(Scale delta, DecimalFormats gamma) throws Exception {
		// doClick would block here until the modal dialog closed, so it is queued instead.
		SwingUtilities.invokeLater(() -> item(frame.getJMenuBar().getMenu(3), "Scale").doClick()); // a modal dialog
		assertTrue("the Scale dialog", poll(() -> named("RN-ScaleOK") != null));
		assertTrue("Average Beta's row named", edt(() -> find(SwingUtilities.getWindowAncestor(named("RN-ScaleOK")), JLabel.class).stream().anyMatch(l -> "Average Beta".equals(l.getText()))));
		edt(() -> {
			((JComboBox<?>) named("RN-Scale-Delta-Combo")).setSelectedItem(delta);
			((JComboBox<?>) named("RN-Digits-Gamma-Combo")).setSelectedItem(gamma);
			((AbstractButton) named("RN-ScaleOK")).doClick();
			return null;
		});
	}

	/** Options > Drilling, Underlying 2, OK: the grid takes the level as its page size and keeps its rows' order (it sorted them by its third column). */
	@Test
	public void drillingKeepsTheRowOrder() throws Exception {
		SwingUtilities.invokeLater(() -> item(frame.getJMenuBar().getMenu(3), "Drilling").doClick());
		// Waits until a DrillingDialog is showing before anything inside it is touched.
		assertTrue("the Drilling dialog", poll(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof DrillingDialog && w.isShowing())));
		PivotTable table = edt(() -> {
			Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof DrillingDialog).findFirst().get();
			// The second CountSelectorPanel is taken as Underlying's, and its radio button "2"
			// picks level 2.
			find(find(dialog, CountSelectorPanel.class).get(1), JRadioButton.class).stream().filter(b -> "2".equals(b.getText())).findFirst().get().doClick();
			find(dialog, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
			// The pivot table is fetched after OK, on the same EDT task.
			return find(frame, MainView.class).get(0).getTabView().getPivotTable();
		});
		// Gives the grid time to take the new level before its rows are read.
		Thread.sleep(2000);
		// The caption of the member in column 0 of each row, joined by spaces.
		String rows = edt(() -> IntStream.range(0, table.getModel().getRowCount()).mapToObj(r -> table.getModel().getMemberAt(r, 0).getCaption()).collect(Collectors.joining(" ")));
		assertEquals("All ALPHA BETA GAMMA IDX", rows);
		// The cast unboxes the page size so that assertEquals compares numbers.
		assertEquals(2, (int) edt(table::getPageSize));
	}

	/** The component of that name in a showing window. */
	private static Component named(String name) {
		// Only showing windows are searched, and the first match is returned.
		for (Window w : Window.getWindows()) {
			Component c = w.isShowing() ? BetaSettingsTest.named(w, name) : null;
			if (c != null)
				return c;
		}
		return null;
	}

	/** The grid's All row as |header=cell|... */
	private static String allRow() {
		// Row 0 is taken as the All row; each cell is appended as getValueAt returns it.
		JTable t = find(frame, MainView.class).get(0).getTabView().getPivotTable().getTable();
		StringBuilder b = new StringBuilder("|");
		// Each column adds header=value|, for example "Gamma Sa=8.4000|".
		for (int c = 0; c < t.getColumnCount(); c++)
			b.append(t.getColumnModel().getColumn(c).getHeaderValue()).append('=').append(t.getValueAt(0, c)).append('|');
		return b.toString();
	}
}
