package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Figures of the sample's grids, worked out by hand from stubs/data/sample-positions.csv. */
public class SampleFiguresTest {

	private static MainView view;

	@BeforeClass
	public static void start() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// The poll assigns view as a side effect and waits until a MainView exists.
		assertTrue(OnDemandTest.poll(() -> (view = find(Window.getWindows())) != null));
	}

	/** P&L tab, Equity: the day's move of each position, (price - close) x size x multiplier, the IDX future's (5,420.25 - 5,401.50) x 2 x 50 = 1,875 among them; 1,790.50 + 1,875. */
	@Test
	public void aFuturesDayPnlCounts() throws Exception {
		// 1,790.50 + 1,875 = 3,665.50, where (5,420.25 - 5,401.50) x 2 x 50 = 1,875.
		assertTrue(row(TabCategory.PnL, "[Contract].[Equity]"), OnDemandTest.poll(() -> row(TabCategory.PnL, "[Contract].[Equity]").contains("|3,665.50|")));
	}

	/** Equity, Risk By Industry: Technology holds ALPHA's and BETA's options beside the stocks, PnL Conv 4,460 - 2,265 + 2,200 + 600 + 1,000. */
	@Test
	public void riskByIndustryHoldsTheOptions() throws Exception {
		// Used only to select the Equity tab on the EDT before the report switch.
		SwingUtilities.invokeAndWait(() -> row(TabCategory.Equity, ""));
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_BY_INDUSTRY));
		// 4,460 - 2,265 + 2,200 + 600 + 1,000 = 5,995. The "]" of the member name must end a cell.
		assertTrue(row(TabCategory.Equity, "Technology]"), OnDemandTest.poll(() -> row(TabCategory.Equity, "Technology]").contains("|5,995.00|")));
		// Back to the first report for the other tests.
		SwingUtilities.invokeAndWait(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.values()[0]));
	}

	/** P&L tab: All and Equity stand for several underlyings and show no price or average cost (they showed IDX's 5,420.25 / 5,380.00), Forex's one pair keeps 1.08. */
	@Test
	public void aRowOfSeveralUnderlyingsShowsNoPrice() throws Exception {
		String[] rows = { "" };
		// All's 13,104.50 and Forex's 1.08 must show, while IDX's price and cost must not appear
		// in any of the three rows.
		assertTrue(rows[0], OnDemandTest.poll(() -> (rows[0] = row(TabCategory.PnL, "[Contract].[All]") + "\n" + row(TabCategory.PnL, "[Contract].[Equity]") + "\n"
				+ row(TabCategory.PnL, "[Contract].[Forex]")).contains("|13,104.50|") && rows[0].contains("|1.08|") && !rows[0].contains("5,420.25") && !rows[0].contains("5,380.00")));
	}

	/** The tab's grid row of the member, its cells joined by '|'. */
	private static String row(TabCategory tab, String member) {
		// Switches tabs as a side effect, only when another tab is shown.
		if (view.getSelectedIndex() != TabCategory.DEFAULT_TAB_ORDER.indexOf(tab)) view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(tab));
		TableModel m = view.getTabView().getPivotTable().getModel();
		for (int r = 0; r < m.getRowCount(); r++) {
			String row = "";
			for (int c = 0; c < m.getColumnCount(); c++) row += m.getValueAt(r, c) + "|";
			// The "|" makes the member the end of a cell, not a prefix of a longer name.
			if (row.contains(member + "|")) return row;
		}
		return "";
	}

	/**
	 * Depth first over the given components, returning the first MainView. It returns null when
	 * there is none.
	 */
	private static MainView find(Component... cs) {
		for (Component c : cs) {
			MainView v = c instanceof MainView ? (MainView) c : c instanceof Container ? find(((Container) c).getComponents()) : null;
			if (v != null) return v;
		}
		return null;
	}
}
