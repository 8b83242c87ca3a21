package com.solvirix.riskNav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.theoreticalPrice.PlotLegendPanel;

import host.Main;

/** The host's price-scan (check-risk) pane on an order beside the sample's portfolio: its plot holds the summed vol-coordinated scan of the equity positions; With Portfolio adds the portfolio's; the Range menu widens the scan and Default narrows it again. */
public class TpsPaneTest {

	@Test
	public void opensThePriceScanPaneWithTheSamplesPortfolioScan() throws Exception {
		XYDataset ds = scan();
		// The default plot selection shows the vol-coordinated curve of the portfolio's scans.
		assertEquals(PlotLegendPanel.clsVolCoordLegendKey, ds.getSeriesKey(1));
		// 21 points over the default range: item 10 is the unmoved middle, items 0 and 20 the two
		// ends (+-30 %).
		assertEquals(21, ds.getItemCount(1));
		// The change of value of the equity positions over the underlyings' moves: none at no move, rising with the long stocks.
		assertEquals(0d, ds.getYValue(1, 10), 1e-6);
		assertTrue(ds.getYValue(1, 20) > 0 && ds.getYValue(1, 0) < 0);
	}

	@Test
	public void withPortfolioDrawsTheOrderPlusThePortfolio() throws Exception {
		double order = scan().getYValue(1, 20); // the host's order starts with the real positions
		click(Messages.localize("WithPortfolio"));
		// The pane recomputes after the click, so this polls every 0.5 s for up to 30 s; a
		// tolerance of 1 absorbs rounding. The order starts as the real positions, so order plus
		// portfolio is twice the order.
		double both = order;
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && Math.abs(both - 2 * order) > 1; Thread.sleep(500))
			both = scan().getYValue(1, 20);
		assertEquals("order plus portfolio at +30 %", 2 * order, both, 1);
		click(Messages.localize("OrderOnly"));
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && Math.abs(both - order) > 1; Thread.sleep(500))
			both = scan().getYValue(1, 20);
		assertEquals("the order alone", order, both, 1);
	}

	@Test
	public void rangeWidensTheScanAndDefaultNarrowsItAgainWithThePortfolio() throws Exception {
		// Item 20's x is the +30 % end; at 50 % it must become widest * 5 / 3, as 30 * 5 / 3 = 50.
		double widest = scan().getXValue(1, 20); // the default range: +30 %
		double order = scan().getYValue(1, 20);
		click(Messages.localize("Range"));
		click("50%");
		double x = widest;
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && Math.abs(x - widest * 5 / 3) > 1e-6; Thread.sleep(500))
			x = scan().getXValue(1, 20);
		assertEquals("the scan over +-50 %", widest * 5 / 3, x, 1e-6);
		assertTrue(scan().getYValue(1, 20) > 0 && scan().getYValue(1, 0) < 0);
		click(Messages.localize("WithPortfolio"));
		// Nothing is polled for the portfolio switch here; the pause lets it settle before the
		// range changes.
		Thread.sleep(3000);
		click(Messages.localize("Range"));
		click(Messages.localize("Default"));
		// Starting at 0 keeps the loop waiting until the portfolio's sum has also come back.
		double both = 0;
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && (Math.abs(x - widest) > 1e-6 || Math.abs(both - 2 * order) > 1); Thread.sleep(500)) {
			x = scan().getXValue(1, 20);
			both = scan().getYValue(1, 20);
		}
		assertEquals("back to +-30 %", widest, x, 1e-6);
		assertEquals("order plus portfolio at +30 %", 2 * order, both, 1);
		// Switching back to Order Only leaves the shared pane as the other tests expect it.
		click(Messages.localize("OrderOnly"));
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && Math.abs(both - order) > 1; Thread.sleep(500))
			both = scan().getYValue(1, 20);
	}

	/**
	 * The host starts once per run of the class; every test then works on the same pane, in the
	 * state the previous one left.
	 */
	private static boolean started;

	/** The plotted scans of the pane on the order portfolio beside the sample's real one. */
	private static XYDataset scan() throws Exception {
		if (!started)
			Main.start("tps", Paths.get(Main.SAMPLE), "Order");
		started = true;
		AtomicReference<XYDataset> real = new AtomicReference<>();
		// Up to 60 s for the host to open the pane and plot a scan.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && real.get() == null;) {
			Thread.sleep(500);
			// Swing components are read on the event dispatch thread.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// Each matching chart overwrites the last, so the last one found is returned.
					find(w, real);
				}
			});
		}
		assertNotNull("no scan plotted", real.get());
		return real.get();
	}

	/** Clicks the button (radio button, menu item) once it is enabled again (the pane disables the radio buttons while it switches). */
	private static void click(String text) throws Exception {
		AtomicReference<AbstractButton> button = new AtomicReference<>();
		// Retries every 300 ms for up to 30 s, since a disabled or hidden button is skipped.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && button.get() == null; Thread.sleep(300))
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					click(w, text, button);
			});
		assertNotNull(text, button.get());
	}

	private static void click(Component c, String text, AtomicReference<AbstractButton> clicked) {
		// Only the first matching button is clicked, even if several windows hold one with this
		// text.
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing() && c.isEnabled() && clicked.get() == null) {
			clicked.set((AbstractButton) c);
			((AbstractButton) c).doClick();
		}
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				click(child, text, clicked);
	}

	private static void find(Component c, AtomicReference<XYDataset> real) {
		if (c instanceof ChartPanel && ((ChartPanel) c).getChart().getPlot() instanceof XYPlot) {
			XYDataset ds = ((XYPlot) ((ChartPanel) c).getChart().getPlot()).getDataset(0);
			// More than one series is needed: the tests read series 1.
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
