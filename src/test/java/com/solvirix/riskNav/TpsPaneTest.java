package com.solvirix.riskNav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.riskNav.view.theoreticalPrice.PlotLegendPanel;

import host.Main;

/** The host's price-scan pane on the sample: its plot holds the summed vol-coordinated scan of the sample's equity positions. */
public class TpsPaneTest {

	@Test
	public void opensThePriceScanPaneWithTheSamplesPortfolioScan() throws Exception {
		Main.start("tps", Paths.get(Main.SAMPLE), "Real");
		AtomicReference<XYDataset> real = new AtomicReference<>();
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && real.get() == null;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					find(w, real);
				}
			});
		}
		assertNotNull("no scan plotted", real.get());
		// The default plot selection shows the vol-coordinated curve of the portfolio's scans.
		XYDataset ds = real.get();
		assertEquals(PlotLegendPanel.clsVolCoordLegendKey, ds.getSeriesKey(1));
		assertEquals(21, ds.getItemCount(1));
		// The change of value of the equity positions over the underlyings' moves: none at no move, rising with the long stocks.
		assertEquals(0d, ds.getYValue(1, 10), 1e-6);
		assertTrue(ds.getYValue(1, 20) > 0 && ds.getYValue(1, 0) < 0);
	}

	private static void find(Component c, AtomicReference<XYDataset> real) {
		if (c instanceof ChartPanel && ((ChartPanel) c).getChart().getPlot() instanceof XYPlot) {
			XYDataset ds = ((XYPlot) ((ChartPanel) c).getChart().getPlot()).getDataset(0);
			if (ds != null && ds.getSeriesCount() > 1) {
				real.set(ds);
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, real);
			}
		}
	}
}
