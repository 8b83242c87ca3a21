/*
 * Builds an input from the sample with an extra productCategory column and two VOLX lines: a
 * future of 3 x 1,000 and its index at 17.60. It starts the Real portfolio on that input, waits
 * for a showing MainView and selects the Volatility Products tab. It checks that Risk By
 * Underlying lists VOLX and reads the values every chart plots at -30 % and +30 %. It then
 * switches to Plot Data By Underlying and looks for VOLX's two P&L figures.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Volatility Products on the sample with a volatility future: the plot draws 3 x 1,000 x 17.60 x 0.30 = 15,840 at +30 % (the scans move with the index); Plot Data By Underlying: VOLX 3 x 1,000 at 18.40, P&L 3,000 x (18.40 - 17.90) = 1,500.00, day 3,000 x (18.40 - 18.10) = 900.00. */
public class VolatilityPlotDataTest {

	@Test
	public void plotDataByUnderlyingShowsTheVolatilityFuture() throws Exception {
		Path input = Files.createTempFile("volx", ".csv");
		List<String> rows = Files.readAllLines(Paths.get(Main.SAMPLE));
		// The header gets one more column so that the added lines' trailing Volatility field has a
		// column of its own; the sample's other rows are left as they are.
		rows.set(0, rows.get(0) + ",productCategory");
		rows.add("Real,U100001,7001,VOLX 20270317 FUT,FUT,USD,20270317,,,1000,7000,3,18.40,18.35,18.45,1,17.90,1,0,0,0,0,1500,,0.85,,,,,,,US,,,,18.10,Index,Volatility");
		rows.add(",,7000,VOLX,IND,USD,,,,1,,0,17.60,,,1,,1,0,0,0,,,,0.85,,,,,,,US,,,,17.40,Index,Volatility");
		Files.write(input, rows);
		Main.start("portfolio", input, "Real");
		MainView[] view = { null };
		// Each poll scans every window and keeps the last showing one that holds a MainView; view
		// is a one-element array so the lambda can write to it.
		assertTrue("window", poll(() -> {
			for (Window w : Window.getWindows())
				view[0] = w.isShowing() && !find(w, MainView.class).isEmpty() ? find(w, MainView.class).get(0) : view[0];
			return view[0] != null;
		}));
		edt(() -> { view[0].setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.VolatilityProducts)); return null; });
		assertTrue("Risk By Underlying", poll(() -> IssuerTabSwitchTest.cells(view[0]).contains("+ VOLX")));
		// Both signs are checked, because 3 x 1,000 x 17.60 x 0.30 = 15,840 must plot as -15,840
		// at -30 % and 15,840 at +30 %, rounded by plotted.
		assertTrue("curve 3 x 1,000 x 17.60 x 0.30 at -/+30 %", poll(() -> plotted(-30).contains(-15840L) && plotted(30).contains(15840L)));
		IndustryReportPlotTest.show(view[0], ReportId.PLOT_DATA_BY_UNDERLYING);
		assertTrue("Plot Data By Underlying", poll(() -> IssuerTabSwitchTest.cells(view[0]).containsAll(List.of("+ VOLX", "1,500.00", "900.00"))));
	}

	/** The values plotted at a move of the window's charts. */
	static List<Long> plotted(double move) {
		// Collects from every window's ChartPanels, trying dataset indices 0 to 15 and skipping
		// null ones. For each series it takes the y value at an x equal to the move within 1e-9
		// and rounds it to a long. The list is empty while nothing is plotted at that move, which
		// keeps poll waiting.
		List<Long> values = new ArrayList<>();
		for (Window w : Window.getWindows())
			for (ChartPanel chart : find(w, ChartPanel.class))
				for (int k = 0; k < 16; k++) { // the datasets by index (ChartView: 14 series, the scenarios, the price sets)
					XYDataset d = chart.getChart().getXYPlot().getDataset(k);
					for (int s = 0; d != null && s < d.getSeriesCount(); s++)
						for (int i = 0; i < d.getItemCount(s); i++)
							if (Math.abs(d.getXValue(s, i) - move) < 1e-9) values.add(Math.round(d.getYValue(s, i)));
				}
		return values;
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
