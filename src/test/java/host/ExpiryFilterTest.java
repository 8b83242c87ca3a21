package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The Expiry combo on Risk By Underlying (a report whose rows take the expiry): enabled, and 2027-12-17 leaves ALPHA's two options of that
 * expiry (10 C 190 and -5 P 170: size 5, PnL Conv 2,200 + 600) in the grid and the plot. */
public class ExpiryFilterTest {

	@Test
	public void expiryFiltersRiskByUnderlying() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		MainView[] view = new MainView[1];
		List<String> rows = new ArrayList<>();
		// Waits up to 90 s for five rows: All and the four underlyings.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && rows.size() < 5;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = find(w, MainView.class);
					// Keeps the last showing MainView; one found earlier stays when none shows.
					view[0] = v != null && v.isShowing() ? v : view[0];
				}
				rows.clear();
				// Until a view is found this adds the cleared list itself, that is nothing.
				rows.addAll(view[0] == null ? rows : contracts(view[0].getTabView().getPivotTable()));
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA", "BETA", "GAMMA", "IDX"), rows);
		JComboBox<?> expiry = view[0].getTabView().getFilterBar().getExpiryWrapper().getExpiryCombo();
		assertTrue("Expiry enabled on Risk By Underlying", expiry.isEnabled());
		SwingUtilities.invokeAndWait(() -> expiry.setSelectedItem("2027-12-17"));
		List<Object> sizes = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !rows.equals(Arrays.asList("All", "ALPHA"));) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				PivotTable t = view[0].getTabView().getPivotTable();
				rows.clear();
				rows.addAll(contracts(t));
				sizes.clear();
				for (int r = 0; r < rows.size(); r++) {
					// The first PnL Conv value of each row.
					sizes.add(((Number) t.getRowMeasureValues("[Measures].[PnL Conv]", false, r).get(0)).doubleValue());
				}
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA"), rows);
		// Only ALPHA's two options remain, so All and ALPHA both read 2,200 + 600 = 2,800.
		assertEquals(Arrays.asList(2800d, 2800d), sizes);
		// the plot draws the vol-coordinated value change of that expiry's positions alone (the whole portfolio's reaches 250,000): at +30 %
		// (dS 54.75) the call 1,000 x (0.54 dS + 0.011 dS^2/2 + 62 (0.29/1.3 - 0.29)) = 41,902, the put -500 x (-9.42) = 4,710
		assertEquals("-30:-26848 0:0 30:46612", curve(view[0], "-30:-26848 0:0 30:46612"));
		// ALPHA chosen in the Underlying list, then the expiry picked again: the list keeps ALPHA (the pick's tab reset gave the tab model the
		// slice filters' unset source as its underlying) and the plot draws the same curve over ALPHA's prices (182.50 x 0.7 / 1 / 1.3)
		DynamicListComponent<Underlying> list = view[0].getTabView().getFilterBar().getUnderlyingSelector(TabCategory.Equity).getCombo();
		// The expiry goes back to the total first, so that picking 2027-12-17 again is a change of
		// selection.
		SwingUtilities.invokeAndWait(() -> expiry.setSelectedItem(RiskNavConstants.totalCaption));
		// Item 1 is ALPHA; item 0 is All.
		SwingUtilities.invokeAndWait(() -> list.setSelectedItem(list.toArray(new Underlying[0])[1]));
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !rows.equals(Arrays.asList("All", "ALPHA")); Thread.sleep(500)) {
			SwingUtilities.invokeAndWait(() -> {
				rows.clear();
				rows.addAll(contracts(view[0].getTabView().getPivotTable()));
			});
		}
		SwingUtilities.invokeAndWait(() -> expiry.setSelectedItem("2027-12-17"));
		// The x values are 182.50 x 0.7 = 127.75, 182.50 and 182.50 x 1.3 = 237.25, rounded to
		// 128, 183 and 237.
		assertEquals("128:-26848 183:0 237:46612", curve(view[0], "128:-26848 183:0 237:46612"));
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> shown[0] = list.getSelectedItem().getLabel());
		assertEquals("ALPHA", shown[0]);
	}

	/** The shown plot's curves at their first, middle and last of 21 points ("x:y"), polled until <code>expected</code> or 30 s. */
	static String curve(MainView view, String expected) throws Exception {
		String curve = "";
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !curve.equals(expected); Thread.sleep(500)) {
			StringBuilder b = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> {
				for (ChartPanel p : PlotsTest.find(SwingUtilities.getWindowAncestor(view), ChartPanel.class)) {
					XYPlot plot = p.isShowing() ? p.getChart().getXYPlot() : null;
					for (int i = 0; plot != null && i < plot.getDatasetCount(); i++) {
						XYDataset d = plot.getDataset(i);
						for (int k = 0; d != null && k < d.getSeriesCount(); k++)
							for (int item = 0; d.getItemCount(k) == 21 && item <= 20; item += 10)
								b.append(b.length() == 0 ? "" : " ").append(String.format("%.0f:%.0f", d.getXValue(k, item), d.getYValue(k, item)));
					}
				}
			});
			curve = b.toString();
		}
		return curve;
	}

	/**
	 * Depth first, returning the first match or null.
	 */
	static <T> T find(java.awt.Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (java.awt.Component k : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new java.awt.Component[0]) {
			T t = find(k, type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static List<String> contracts(PivotTable t) {
		List<String> l = new ArrayList<>();
		// A null table gives no rows.
		for (int r = 0; t != null && r < t.getModel().getRowCount(); r++) {
			l.add(t.getRowMembers("[Contract]", false, r).get(0).getCaption());
		}
		return l;
	}
}
