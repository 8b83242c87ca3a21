/*
 * Checks the value chart's menu on the sample window, which is opened once for the class. Each
 * test toggles curves or axes through PlotsTest.toggleCurve, then polls through OnDemandTest.poll
 * the series the plot actually draws. A curve is found by its series key in any dataset of the
 * XYPlot and is read only when it holds all 21 scan points. Each test leaves the curves as it
 * found them, so the next test starts from the same chart.
 */
package host;

import static host.PlotsTest.curvePoints;
import static host.PlotsTest.edt;
import static host.PlotsTest.plot;
import static host.PlotsTest.toggleCurve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The chart's menu on the sample's window: Auto Range after a zoom, and the curves Real, Vol Down15 and One Day Before switched on and off. */
public class ChartMenuTest {

	@Test
	public void autoRangeAfterAZoomShowsTheWholeCurve() throws Exception {
		String[] shown = { "" };
		// Waits until the Cls Vol Coord Scenario curve reads -192751 at its first point and 250931
		// at its last. CustomScenarioApplyTest.fail is reached only when the poll runs out, and it
		// gets the last reading.
		assertTrue("the value change curve -192,751..+250,931", OnDemandTest.poll(() -> (shown[0] = value("Cls Vol Coord Scenario", 0) + ".." + value("Cls Vol Coord Scenario", 20)).equals("-192751..250931")) || CustomScenarioApplyTest.fail(shown[0]));
		edt(() -> {
			XYPlot plot = plot().getChart().getXYPlot();
			// Zooms both axes to a narrow window so that Auto Range has something to undo.
			plot.getDomainAxis().setRange(-5, 5);
			plot.getRangeAxis().setRange(-10_000, 10_000);
			return null;
		});
		assertEquals("zoomed", "-10000..10000", edt(() -> span()));
		toggleCurve("Auto Range");
		assertTrue("the range axis spans the curve", OnDemandTest.poll(() -> {
			XYPlot plot = plot().getChart().getXYPlot();
			shown[0] = span();
			// Auto range must reach both ends of the curve and open the domain back to at least
			// -30.
			return plot.getRangeAxis().getLowerBound() <= -192_751 && plot.getRangeAxis().getUpperBound() >= 250_931 && plot.getDomainAxis().getLowerBound() <= -30;
		}) || CustomScenarioApplyTest.fail(shown[0]));
	}

	@Test
	public void theChartMenuSwitchesTheRealVolDownAndOneDayBeforeCurves() throws Exception {
		String[][] curves = { { "Real", "20", "255443" }, { "Vol Down15", "10", "-2933" }, { "One Day Before", "10", "42" } }; // the value at +30 % or 0 %
		for (String[] curve : curves) {
			// Takes the starting state from the drawn points; two toggles per curve bring the
			// curve back to it.
			boolean on = curvePoints(curve[0]) > 0;
			for (int i = 0; i < 2; i++, on = !on) {
				toggleCurve(curve[0]);
				// Copy for the lambda: the curve was on before this toggle, so it is now expected
				// to be off.
				boolean off = on;
				// Off means no series of that name with 21 points. On means the given point has
				// the expected value.
				assertTrue(curve[0] + (off ? " off" : " on: " + curve[2]), OnDemandTest.poll(() -> off ? value(curve[0], 10).isEmpty() : value(curve[0], Integer.parseInt(curve[1])).equals(curve[2])) || CustomScenarioApplyTest.fail(edt(() -> value(curve[0], Integer.parseInt(curve[1]))) + " " + keys()));
			}
		}
	}

	/** With the Cls Vol Coord Scenario curve off, One Day Before on is still drawn (42 at 0 %). */
	@Test
	public void oneDayBeforeIsDrawnWithTheVolCoordCurveOff() throws Exception {
		boolean odb = curvePoints("One Day Before") > 0;
		toggleCurve("Cls Vol Coord Scenario");
		assertTrue("vol coord off", OnDemandTest.poll(() -> value("Cls Vol Coord Scenario", 20).isEmpty()));
		// One Day Before is switched on only if it was off, and switched back off after the check,
		// so the chart ends as it began.
		if (!odb) toggleCurve("One Day Before");
		boolean drawn = OnDemandTest.poll(() -> value("One Day Before", 10).equals("42"));
		// The series keys are read before restoring the curves, for the failure message.
		String seen = keys();
		if (!odb) toggleCurve("One Day Before");
		toggleCurve("Cls Vol Coord Scenario");
		assertTrue("One Day Before drawn: " + seen, drawn);
		assertTrue("vol coord on", OnDemandTest.poll(() -> !value("Cls Vol Coord Scenario", 20).isEmpty()));
	}

	/** The y value at the scan's move (0..20 over -30..+30 %) of the curve of the name, "" while it is not drawn. */
	private static String value(String curve, int item) {
		XYPlot plot = plot().getChart().getXYPlot();
		for (int d = 0; d < plot.getDatasetCount(); d++)
			for (int s = 0; plot.getDataset(d) != null && s < plot.getDataset(d).getSeriesCount(); s++) {
				XYDataset data = plot.getDataset(d);
				// Only series with 21 items count: a scan from -30 to +30 % in 3 % steps, where
				// item 10 is the 0 % move.
				if (curve.equals(data.getSeriesKey(s)) && data.getItemCount(s) == 21)
					return String.format("%.0f", data.getYValue(s, item));
			}
		return "";
	}

	/**
	 * Lists every series as dataset:key:item count, for failure messages.
	 */
	private static String keys() throws Exception {
		return edt(() -> {
			String k = "";
			XYPlot plot = plot().getChart().getXYPlot();
			for (int d = 0; d < plot.getDatasetCount(); d++)
				for (int s = 0; plot.getDataset(d) != null && s < plot.getDataset(d).getSeriesCount(); s++)
					k += d + ":" + plot.getDataset(d).getSeriesKey(s) + ":" + plot.getDataset(d).getItemCount(s) + " ";
			return k;
		});
	}

	private static String span() {
		return String.format("%.0f..%.0f", plot().getChart().getXYPlot().getRangeAxis().getLowerBound(), plot().getChart().getXYPlot().getRangeAxis().getUpperBound());
	}

	@BeforeClass
	public static void open() throws Exception {
		// Keeps the frame in PlotsTest.frame, then waits until the sample's Cls Vol Coord Scenario
		// curve is drawn before any test runs.
		PlotsTest.frame = PlotsTest.startSample();
		assertTrue("the sample's curves drawn", OnDemandTest.poll(() -> !value("Cls Vol Coord Scenario", 20).isEmpty()) || CustomScenarioApplyTest.fail(keys()));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
