package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The P&L tab counts the account's cash once: in its Cash row (the cash table), not again in the Forex row; View > Hierarchy shows the same rows under [Strategy].[All]. */
public class PnlCashTest {

	@Test
	public void theCashShowsOnceInThePnlGrid() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		edt(() -> {
			view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.PnL));
			return null;
		});
		// 25,000 x 1.0845 = 27,112.50 for Forex; 12,000 x 1.08 = 12,960, plus 150,000, gives
		// 162,960.00 for Cash.
		String expected = "All 286,120.50|Cash 162,960.00|Forex 27,112.50|"; // the pair EUR.USD 25,000 x 1.0845; 150,000 USD + 12,000 EUR x 1.08
		String values = "";
		// The grid fills in later, so this polls every half second for up to a minute; at the time
		// limit the assertion reports whatever was read last.
		for (long end = System.currentTimeMillis() + 60_000; !values.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(500))
			values = edt(() -> value(view.getTabView().getPivotTable().getModel(), "All") + value(view.getTabView().getPivotTable().getModel(), "Cash")
					+ value(view.getTabView().getPivotTable().getModel(), "Forex"));
		assertEquals(expected, values);
		// View > Hierarchy crosses the rows with [Strategy].[All] (the program stores no strategy: every position is under All); ticked off, the grid is as before
		String rows = edt(() -> rows(view.getTabView().getPivotTable().getModel()));
		edt(() -> { PlotsTest.item(frame.getJMenuBar().getMenu(1), "Hierarchy").doClick(); return null; });
		// Ticking the item puts "[Strategy].[All] " before every "[Contract]" in the first cells;
		// nothing else in the rows changes.
		assertEquals(rows.replace("[Contract]", "[Strategy].[All] [Contract]"), edt(() -> rows(view.getTabView().getPivotTable().getModel())));
		edt(() -> { PlotsTest.item(frame.getJMenuBar().getMenu(1), "Hierarchy").doClick(); return null; });
		assertEquals(rows, edt(() -> rows(view.getTabView().getPivotTable().getModel())));
		// the Cash row opened: its one symbol "cash" holds the balances of both currencies, so its Value is in the base currency too (the balances stay in their own)
		edt(() -> { view.getTabView().getPivotTable().getModel().getAxisModel().expand(BetaSettingsTest.row(view.getTabView().getPivotTable(), "Cash"), 0); return null; });
		// Either child caption counts as the expansion having arrived.
		OnDemandTest.poll(() -> BetaSettingsTest.row(view.getTabView().getPivotTable(), "EUR") >= 0 || BetaSettingsTest.row(view.getTabView().getPivotTable(), "cash") >= 0);
		// Passing "Cash].[cash" makes value() look for "[Contract].[Cash].[cash]", the child under
		// the Cash row.
		assertEquals("Cash].[cash 162,960.00|", edt(() -> value(view.getTabView().getPivotTable().getModel(), "Cash].[cash")));
	}

	/** Each row's cells. */
	private static String rows(TableModel m) {
		// Each cell is followed by a space and each row by a newline, so the text can be compared
		// whole.
		String rows = "";
		for (int r = 0; r < m.getRowCount(); r++) {
			for (int c = 0; c < m.getColumnCount(); c++)
				rows += m.getValueAt(r, c) + " ";
			rows += "\n";
		}
		return rows;
	}

	/** The row's name and its Value cell. */
	private static String value(TableModel m, String row) {
		// Only the first matching row counts. Returning "" for a row that is absent leaves a gap
		// the expected string shows up.
		for (int r = 0; r < m.getRowCount(); r++)
			for (int c = 0; c < m.getColumnCount(); c++)
				if (String.valueOf(m.getValueAt(r, 0)).contains("[Contract].[" + row + "]") && "Value".equals(m.getColumnName(c)))
					return row + " " + m.getValueAt(r, c) + "|";
		return "";
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
