package host;

import static host.BetaSettingsTest.column;
import static host.BetaSettingsTest.row;
import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The reference currency changed on a tab with no grid (Exposure Fee): the Equity grid then shows EUR. */
public class CurrencyChangeTest {

	@Test
	public void currencyChangedOnTheExposureFeeTabReachesTheEquityGrid() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		// Exposure Fee has no grid, so the currency is changed while no grid is on screen.
		edt(() -> { view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.ExposureFee)); return null; });
		Thread.sleep(2000);
		PlotCurrencyTest.choose("EUR"); // threw on the EDT when the grid ran the Equity report on the portfolio view
		// Only now does the Equity grid have to pick up the currency chosen elsewhere.
		edt(() -> { view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.Equity)); return null; });
		// GAMMA's P&L, 2,900 EUR (3,132 USD at 1.08)
		assertTrue(poll(() -> {
			PivotTable t = view.getTabView().getPivotTable();
			// The row is checked first, so getValueAt is only asked for a GAMMA row that exists.
			// The value is compared as text, with grouping and two decimals.
			return row(t, "GAMMA") >= 0 && "2,900.00".equals(String.valueOf(t.getGrid().getValueAt(row(t, "GAMMA"), column(t, "PnL Conv"))));
		}));
		PlotCurrencyTest.choose("USD"); // the settings outlive the test
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
