/*
 * Opens the sample once before the tests and closes it after, so the three tests share one window
 * and its state. The first two put the underlying back to All, and the third puts the plot type
 * back to PfValueChange. Each test reads the datasets of the showing ChartView on the event thread
 * through edt. It polls every 300 ms until the expected text appears or a deadline passes, then
 * asserts the last text read. The tests cover picking ALPHA and switching its x axis with the
 * button below the chart, GAMMA's curve after other tabs were shown, and the Delta Position curve.
 */
package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.theoreticalPrice.ChartView;
import com.solvirix.riskNav.view.legend.PlotTypeSelector;

/** The plot on the sample's window: an underlying's curve over its prices or its percent changes, as picked below the chart (also once another tab was shown); Delta Position's curve. */
public class PlotAxisTest {

	/**
	 * Set by open before the tests and read by all of them.
	 */
	private static JFrame frame;

	@Test
	public void theXAxisOfAnUnderlyingSwitchesBetweenItsPriceAndPercentChanges() throws Exception {
		DynamicListComponent<Underlying> list = edt(() -> find(frame, MainView.class).get(0).getTabView().getFilterBar().getUnderlyingSelector(TabCategory.Equity).getCombo());
		edt(() -> {
			list.setSelectedItem(list.toArray(new Underlying[0])[1]); // ALPHA, at 182.50
			return null;
		});
		// Worked: 182.50 x 0.70 = 127.75 and 182.50 x 1.30 = 237.25, the curve's first and last x.
		// A null item only waits, with no menu pick.
		assertEquals("ALPHA's prices 182.50 -30..+30 %", "127.75..237.25", spanAfterPicking(null, "127.75..237.25"));
		// Item texts are compared after plain strips their html tags.
		assertEquals("percent changes", "-30.00..30.00", spanAfterPicking("Ref Price Percent - ALPHA (Ref In Percentage)", "-30.00..30.00"));
		assertEquals("prices again", "127.75..237.25", spanAfterPicking("Ref Price Absolute - ALPHA (USD)", "127.75..237.25"));
		edt(() -> {
			list.setSelectedItem(list.toArray(new Underlying[0])[0]); // All again
			return null;
		});
	}

	@Test
	public void anUnderlyingsCurveIsDrawnAfterAnotherTabWasShown() throws Exception {
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		// Showing Forex and then Equity restarts the Equity tab's models; a fixed 3 s sleep after
		// each tab gives them time, with no poll.
		for (String tab : new String[] { "Forex", "Equity" }) { // the tab's models start anew, the grid's Var column aggregates first
			edt(() -> {
				view.setSelectedIndex(view.indexOfTab(tab));
				return null;
			});
			Thread.sleep(3000);
		}
		DynamicListComponent<Underlying> list = edt(() -> view.getTabView().getFilterBar().getUnderlyingSelector(TabCategory.Equity).getCombo());
		edt(() -> {
			list.setSelectedItem(list.toArray(new Underlying[0])[3]); // GAMMA: 500 shares at 61.20 EUR
			return null;
		});
		// Worked: 61.20 x 0.70 = 42.84 and 500 x (42.84 - 61.20) = -9180; 61.20 x 1.30 = 79.56 and
		// 500 x 18.36 = 9180.
		String expected = "42.84:-9180 61.20:0 79.56:9180"; // its price -30, 0, +30 %: 500 x (price - 61.20) EUR
		String curve = "";
		// The loop stops on a match or after 30 s. The assert comes after the underlying is reset,
		// so a failure still leaves All selected.
		for (long end = System.currentTimeMillis() + 30_000; !curve.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				for (ChartView chart : find(frame, ChartView.class)) {
					XYDataset d = chart.isShowing() ? find(chart, ChartPanel.class).get(0).getChart().getXYPlot().getDataset(0) : null;
					// Only a 21-point series is taken as the curve; items 0, 10 and 20 are its
					// first, middle and last points.
					for (int k = 0; d != null && k < d.getSeriesCount(); k++)
						if (d.getItemCount(k) == 21)
							return String.format("%.2f:%.0f %.2f:%.0f %.2f:%.0f", d.getXValue(k, 0), d.getYValue(k, 0), d.getXValue(k, 10), d.getYValue(k, 10), d.getXValue(k, 20), d.getYValue(k, 20));
				}
				return "";
			});
		edt(() -> {
			list.setSelectedItem(list.toArray(new Underlying[0])[0]); // All again
			return null;
		});
		assertEquals("GAMMA's curve over its price", expected, curve);
	}

	@Test
	public void deltaPositionDrawsThePositionsDeltaOverTheMoves() throws Exception {
		edt(() -> {
			PlotTypeSelector plot = find(frame, PlotTypeSelector.class).get(0);
			plot.setSelectedItem(FilterBean.ScanPlotType.DeltaPosition);
			return null;
		});
		String curve = "";
		// Worked: 1607 - 983 = 624 = 2231 - 1607, an equal step each way.
		String expected = "-30.00:983 0.00:1607 30.00:2231"; // the grid's Delta Sa of All, 1,607, moving with the gammas
		for (long end = System.currentTimeMillis() + 30_000; !curve.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				StringBuilder b = new StringBuilder();
				for (ChartView view : find(frame, ChartView.class)) {
					org.jfree.chart.plot.XYPlot plot = view.isShowing() ? find(view, ChartPanel.class).get(0).getChart().getXYPlot() : null;
					// Every dataset is read and every 21-point series is appended, so any second
					// curve lengthens the text and fails the equality.
					for (int i = 0; plot != null && i < plot.getDatasetCount(); i++) {
						XYDataset d = plot.getDataset(i);
						for (int k = 0; d != null && k < d.getSeriesCount(); k++)
							if (d.getItemCount(k) == 21)
								for (int item : new int[] { 0, 10, 20 })
									b.append(b.length() == 0 ? "" : " ").append(String.format("%.2f:%.0f", d.getXValue(k, item), d.getYValue(k, item)));
					}
				}
				return b.toString();
			});
		assertEquals("the only curve: the positions' delta", expected, curve);
		edt(() -> {
			find(frame, PlotTypeSelector.class).get(0).setSelectedItem(FilterBean.ScanPlotType.PfValueChange);
			return null;
		});
	}

	/** Picks the item in the x axis' menu (through its button) and answers the span of the curve drawn once it is the expected one or after 20 s. */
	private static String spanAfterPicking(String item, String expected) throws Exception {
		// A null item skips the menu and only waits for the span.
		if (item != null) {
			edt(() -> {
				// The x-axis button is found by its plain text starting "Ref Price " and is sent a
				// left MOUSE_CLICKED event at (5, 5).
				for (JButton b : find(frame, JButton.class))
					if (b.isShowing() && plain(b.getText()).startsWith("Ref Price "))
						b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				return null;
			});
			edt(() -> {
				for (Window w : Window.getWindows())
					for (JPopupMenu popup : find(w, JPopupMenu.class))
						for (Component c : popup.isShowing() ? popup.getComponents() : new Component[0])
							if (c instanceof JMenuItem && item.equals(plain(((JMenuItem) c).getText()))) {
								popup.setVisible(false); // as a click on the item closes the menu
								((JMenuItem) c).doClick();
							}
				return null;
			});
		}
		String span = "";
		// Polls for up to 20 s. The first series of dataset 0 that has points gives its first and
		// last x as "%.2f..%.2f"; if none is found, "" is read.
		for (long end = System.currentTimeMillis() + 20_000; !span.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			span = edt(() -> {
				for (ChartView view : find(frame, ChartView.class)) {
					XYDataset d = view.isShowing() ? find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDataset(0) : null;
					for (int k = 0; d != null && k < d.getSeriesCount(); k++)
						if (d.getItemCount(k) > 0)
							return String.format("%.2f..%.2f", d.getXValue(k, 0), d.getXValue(k, d.getItemCount(k) - 1));
				}
				return "";
			});
		return span;
	}

	/** The text as shown, without its html marks. */
	private static String plain(String text) {
		// A null text gives ""; "<b>Ref Price</b> x" becomes "Ref Price x".
		return text == null ? "" : text.replaceAll("<[^>]*>", "").trim();
	}

	@BeforeClass
	public static void open() throws Exception {
		// Runs once before the tests, so all of them share this window.
		frame = PlotsTest.startSample();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
