package host;

import static org.junit.Assert.assertEquals;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;

import java.awt.Component;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;



import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.plotslicer.SlicerDialog;
import com.solvirix.riskNav.view.plotslicer.SlicerMarker;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** The plot slicer on the sample's window: its moves fill the Plot Data columns and mark the chart. */
public class PlotSlicerTest {

	/**
	 * Set by open(), whose loop does nothing once the frame is already set.
	 */
	private static JFrame frame;

	@Test
	public void theSlicersMovesFillThePlotDataColumnsAndMarkTheChart() throws Exception {
		open();
		edt(() -> { // ticked alone, Plot Data C adds its own column (the menu listed only Plot Data E, which added all five)
			item(frame.getJMenuBar().getMenu(2), "Plot Data Columns", "Plot Data C").doClick();
			return null;
		});
		// 500 x 61.20 x 9 / 100 = 2,754.
		assertEquals("[2,754]", waitFor("GAMMA", "[2,754]"));
		edt(() -> {
			item(frame.getJMenuBar().getMenu(2), "Plot Data Columns", "All").doClick();
			return null;
		});
		// GAMMA: 500 shares at 61.20 EUR (1.08 USD), moved up 3, 6, 9, 12, 15 %
		assertEquals("[918, 1,836, 2,754, 3,672, 4,590]", waitFor("GAMMA", "[918, 1,836, 2,754, 3,672, 4,590]"));
		// A TreeSet, so the values are sorted and free of duplicates; markers at NaN are left out.
		assertEquals("[-15.0, -12.0, -9.0, -6.0, -3.0, 3.0, 6.0, 9.0, 12.0, 15.0]", markers());
		// 1 % lies 2 points from the nearest marker at +3 %.
		drag(1.0, 10.0); // pressed away from every marker: nothing moves
		assertEquals("[-15.0, -12.0, -9.0, -6.0, -3.0, 3.0, 6.0, 9.0, 12.0, 15.0]", markers());
		drag(3.0, 10.0); // the +3 % marker dragged to about +10 %: slicer 1, its two markers and Plot Data A follow
		TreeSet<Double> moved = markerValues();
		List<Long> rounded = new ArrayList<>();
		for (double v : moved)
			rounded.add(Math.round(v));
		assertEquals("[-15, -12, -10, -9, -6, 6, 9, 10, 12, 15]", rounded.toString());
		// The drop maps a rounded pixel back to a value, not exactly 10, so the cell is computed
		// from the marker's actual value, the first one above 9. At exactly 10: 500 x 61.20 x 10 /
		// 100 = 3,060.
		String a = String.format("%,d", Math.round(500 * 61.20 * moved.higher(9.0) / 100)); // about 3,060
		assertEquals("[" + a + ", 1,836, 2,754, 3,672, 4,590]", waitFor("GAMMA", "[" + a + ", 1,836, 2,754, 3,672, 4,590]"));
		// invokeLater, not edt: showing a modal dialog blocks that event task until the dialog
		// closes, so waiting on it would hang the test.
		SwingUtilities.invokeLater(() -> item(frame.getJMenuBar().getMenu(2), "Plot Data Columns", "Settings").doClick()); // a modal dialog
		JDialog dialog = null;
		// Polls every 200 ms for up to 10 s.
		for (long end = System.currentTimeMillis() + 10_000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(200))
			dialog = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && !find(w, SlicerDialog.class).isEmpty())
						return (JDialog) w;
				return null;
			});
		JDialog shown = dialog;
		edt(() -> {
			find(shown, JSpinner.class).get(0).setValue(10.0); // Slicer 1: 10 %
			for (JButton b : find(shown, JButton.class))
				if ("OK".equals(b.getText()))
					b.doClick();
			return null;
		});
		// Now exactly 10 %, so A reads 3,060 and the markers sit at -10.0 and 10.0.
		assertEquals("[3,060, 1,836, 2,754, 3,672, 4,590]", waitFor("GAMMA", "[3,060, 1,836, 2,754, 3,672, 4,590]"));
		assertEquals("[-15.0, -12.0, -10.0, -9.0, -6.0, 6.0, 9.0, 10.0, 12.0, 15.0]", markers());
		// Underlying GAMMA: the chart over its price, the markers at 61.20 EUR moved by the slicers (they stood at no value)
		DynamicListComponent<Underlying> list = edt(() -> find(frame, MainView.class).get(0).getTabView().getFilterBar().getUnderlyingSelector(TabCategory.Equity).getCombo());
		edt(() -> {
			list.setSelectedItem(list.toArray(new Underlying[0])[3]);
			return null;
		});
		// For example 61.20 x 0.91 = 55.692, shown as 55.69.
		String gamma = "[52.02, 53.86, 55.08, 55.69, 57.53, 61.20, 64.87, 66.71, 67.32, 68.54, 70.38]"; // 61.20 x (1 -+ 15, 12, 10, 9, 6 %), 61.20 the reference
		String atGamma = "";
		for (long end = System.currentTimeMillis() + 30_000; !atGamma.equals(gamma) && System.currentTimeMillis() < end; Thread.sleep(300))
			atGamma = edt(() -> {
				TreeSet<String> at = new TreeSet<>();
				for (ChartView view : find(frame, ChartView.class))
					for (Object m : view.isShowing() ? find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDomainMarkers(Layer.FOREGROUND) : new ArrayList<>())
						if (!Double.isNaN(((ValueMarker) m).getValue()))
							at.add(String.format("%.2f", ((ValueMarker) m).getValue()));
				return at.toString();
			});
		// All is restored before asserting, so a failure still leaves it selected.
		edt(() -> {
			list.setSelectedItem(list.toArray(new Underlying[0])[0]); // All again
			return null;
		});
		assertEquals(gamma, atGamma);
		// Forex: the Plot Data columns add no row of a Primary without positions (it showed "#null" rows of "..." cells)
		TabSwitchDrillTest.select(find(frame, MainView.class).get(0), TabCategory.Forex);
		// 3 s for the Forex tab's models to rebuild.
		Thread.sleep(3000);
		edt(() -> {
			item(frame.getJMenuBar().getMenu(2), "Plot Data Columns", "All").doClick();
			return null;
		});
		String primaries = "";
		// Ends once the last row's cell reads 4,067: 27,112.50 x 15 / 100 = 4,066.875.
		for (long end = System.currentTimeMillis() + 30_000; !primaries.endsWith("4,067") && System.currentTimeMillis() < end; Thread.sleep(500))
			primaries = edt(() -> { // the rows' Primary, once EUR.USD's Plot Data E (27,112.50 moved up 15 %) is shown
				List<String> found = new ArrayList<>();
				PivotTable t = find(frame, MainView.class).get(0).getTabView().getPivotTable();
				for (int r = 0; r < t.getModel().getRowCount(); r++)
					found.add(t.getModel().getMemberAt(r, 0).getCaption());
				// Plot Data E is taken as the third column from the end; on an empty grid last is
				// -1 and no cell is read.
				int last = t.getGrid().getRowCount() - 1, plotE = t.getGrid().getColumnCount() - 3;
				return found + (last < 0 ? "" : " " + t.getGrid().getValueAt(last, plotE));
			});
		assertEquals("[All, EUR.USD, EUR.USD] 4,067", primaries);
	}

	/** The Plot Data cells of the row, once they read as expected (or after 60 s). */
	private static String waitFor(String row, String expected) throws Exception {
		String cells = "";
		for (long end = System.currentTimeMillis() + 60_000; !cells.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(500))
			cells = edt(() -> {
				List<String> found = new ArrayList<>();
				PivotTable t = find(frame, MainView.class).get(0).getTabView().getPivotTable();
				// Rows are matched on the caption of the model's first member, and the grid is
				// read at the same row index.
				for (int r = 0; r < t.getModel().getRowCount(); r++)
					for (int c = 0; row.equals(t.getModel().getMemberAt(r, 0).getCaption()) && c < t.getGrid().getColumnCount(); c++)
						if (t.getGrid().getColumnName(c).startsWith("Plot"))
							found.add(String.valueOf(t.getGrid().getValueAt(r, c)));
				return found.toString();
			});
		return cells;
	}

	/** The chart's slicer markers shown, in percent. */
	private static String markers() throws Exception {
		return markerValues().toString();
	}

	private static TreeSet<Double> markerValues() throws Exception {
		return edt(() -> {
			TreeSet<Double> at = new TreeSet<>();
			for (ChartView view : find(frame, ChartView.class))
				for (Object m : find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDomainMarkers(Layer.FOREGROUND))
					if (m instanceof SlicerMarker && !Double.isNaN(((SlicerMarker) m).getValue()))
						at.add(((SlicerMarker) m).getValue());
			return at;
		});
	}

	/** Presses the mouse on the shown chart at a move (in percent), drags it in steps to another and releases it. */
	private static void drag(double from, double to) throws Exception {
		// Step 0 presses at from, steps 1..10 drag in tenths and step 11 releases at to; for
		// example, from 3 to 10, step 4 is at 3 + 7 x 4 / 10 = 5.8 %.
		for (int step = 0; step <= 11; step++) {
			int s = step;
			edt(() -> {
				ChartPanel p = null;
				for (ChartView view : find(frame, ChartView.class))
					if (view.isShowing())
						p = find(view, ChartPanel.class).get(0);
				// p stays null when no chart view is showing, and this line then throws.
				Rectangle2D area = p.getScreenDataArea();
				XYPlot plot = p.getChart().getXYPlot();
				double v = from + (to - from) * Math.min(s, 10) / 10;
				// The percent is turned into a pixel on the domain axis; y is the middle of the
				// data area.
				int x = (int) Math.round(plot.getDomainAxis().valueToJava2D(v, area, plot.getDomainAxisEdge()));
				int id = s == 0 ? MouseEvent.MOUSE_PRESSED : s == 11 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_DRAGGED;
				// The release carries no button-down mask; press and drag do.
				p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), s == 11 ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, (int) area.getCenterY(), 1, false, MouseEvent.BUTTON1));
				return null;
			});
			// 100 ms between events, so each one is handled before the next.
			Thread.sleep(100);
		}
	}

	private static void open() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// Polls every 300 ms for up to 60 s; the last matching window wins.
		for (long end = System.currentTimeMillis() + 60_000; frame == null && System.currentTimeMillis() < end; Thread.sleep(300))
			edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JFrame && w.isShowing() && !find(w, MainView.class).isEmpty())
						frame = (JFrame) w;
				return null;
			});
		Thread.sleep(5000);
	}
}
