/*
 * Drives the sample window's plot type selector through three plot types and reads the chart's
 * 21-point curve at its first, middle and last point after each switch. After the switches it
 * checks that no showing loading overlay is still busy. The window is opened once for the class by
 * PlotsTest.startSample and closed by PlotsTest.close. Every Swing access runs on the event thread
 * through PlotsTest.edt, and PlotsTest.find walks the component tree for the selector, chart
 * views, chart panels and overlays.
 */
package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.view.LoadingOverlay;
import com.solvirix.riskNav.view.legend.PlotTypeSelector;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** The Plot selector on the sample's window: each plot type draws its own curve over the moves, also after Delta Position, and the chart is not left loading. */
public class PlotTypesTest {

	/**
	 * The sample's window, shared by every test; set in open before any test runs.
	 */
	private static JFrame frame;

	@Test
	public void eachPlotTypeDrawsItsCurveOverTheMoves() throws Exception {
		assertEquals("unrealized P&L: the grid's PnL Conv 13,152 at 0 %", "-30.00:-179599 0.00:13152 30.00:264083", curveOf(ScanPlotType.Pnl, "-30.00:-179599 0.00:13152 30.00:264083"));
		assertEquals("delta: the grid's Delta Sa 1,607 at 0 %", "-30.00:983 0.00:1607 30.00:2231", curveOf(ScanPlotType.DeltaPosition, "-30.00:983 0.00:1607 30.00:2231"));
		// Going back to the value change after Delta Position checks that the chart draws again
		// after a switch away and back, not only on the first pick.
		assertEquals("value change again", "-30.00:-192751 0.00:0 30.00:250931", curveOf(ScanPlotType.PfValueChange, "-30.00:-192751 0.00:0 30.00:250931"));
		// A fixed pause lets work started by the last switch settle, so an overlay still loading
		// afterwards is caught rather than one caught mid-switch.
		Thread.sleep(3000);
		assertFalse("the chart is not left loading (its spinner took the chart's menu)", edt(() -> {
			boolean loading = false;
			// Loading is OR-ed over every overlay, and only showing overlays count, so a hidden
			// overlay left loading does not fail the test.
			for (LoadingOverlay overlay : find(frame, LoadingOverlay.class))
				loading |= overlay.isShowing() && overlay.isLoading();
			return loading;
		}));
	}

	/** Picks the plot type and answers its curve at -30, 0 and +30 % once it is the expected one or after 30 s. */
	private static String curveOf(ScanPlotType type, String expected) throws Exception {
		edt(() -> {
			find(frame, PlotTypeSelector.class).get(0).setSelectedItem(type);
			return null;
		});
		String curve = "";
		// Polls every 300 ms until the read curve equals the expected one or 30 s pass; the last
		// read is returned, so a failing assert shows the curve actually drawn.
		for (long end = System.currentTimeMillis() + 30_000; !curve.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				// Takes the first series with exactly 21 items in any dataset of a showing
				// ChartView; items 0, 10 and 20 are the -30, 0 and +30 % points, e.g. -30 and
				// -179599 format as "-30.00:-179599".
				for (ChartView view : find(frame, ChartView.class))
					for (int i = 0; view.isShowing() && i < find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDatasetCount(); i++) {
						XYDataset d = find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDataset(i);
						for (int k = 0; d != null && k < d.getSeriesCount(); k++)
							if (d.getItemCount(k) == 21)
								return String.format("%.2f:%.0f %.2f:%.0f %.2f:%.0f", d.getXValue(k, 0), d.getYValue(k, 0), d.getXValue(k, 10), d.getYValue(k, 10), d.getXValue(k, 20), d.getYValue(k, 20));
					}
				// Empty while no showing view has a 21-item series yet, which keeps the poll
				// going.
				return "";
			});
		return curve;
	}

	@BeforeClass
	public static void open() throws Exception {
		frame = PlotsTest.startSample();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
