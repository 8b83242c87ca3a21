package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Currency EUR in the filter bar, then Risk By Industry: the report shown keeps the EUR rows (GAMMA's 500 alone, not the whole 561);
 * the Margin Sensitivity and VaR tabs, which show no filter bar, keep their four and thirteen rows, and back on Equity the EUR rows show again. */
public class CurrencyReportSwitchTest {

	@Test
	public void reportShownAfterTheCurrencyPickKeepsIt() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		edt(() -> {
			view.getTabView().getComponentFactory().getCurrencyCombo().setSelectedItem("EUR");
			return null;
		});
		// The rows read back serve as the message, so a failure shows what the grid held. Each row
		// reads as caption and size, ending in "|".
		assertTrue(ReportSwitchExpandTest.rows(view), poll(() -> ReportSwitchExpandTest.rows(view).equals("All 500|GAMMA 500|")));
		ReportSwitchExpandTest.show(view, ReportId.RISK_BY_INDUSTRY);
		// Risk By Industry must keep the EUR filter: 500, GAMMA's size alone, not the 561 of all
		// positions.
		assertTrue(ReportSwitchExpandTest.rows(view), poll(() -> ReportSwitchExpandTest.rows(view).startsWith("All Industries 500|")));
		TabSwitchDrillTest.select(view, TabCategory.MarginSensitivity);
		// These tabs show no filter bar, so EUR must not narrow them.
		assertTrue("Margin Sensitivity rows", poll(() -> ReportSwitchExpandTest.rows(view).equals("ALPHA USD|BETA USD|GAMMA EUR|IDX USD|")));
		TabSwitchDrillTest.select(view, TabCategory.VAR);
		// For VaR, only the rows are counted.
		assertTrue("VaR rows", poll(() -> view.getTabView().getPivotTable().getModel().getRowCount() == 13));
		TabSwitchDrillTest.select(view, TabCategory.Equity);
		assertTrue(ReportSwitchExpandTest.rows(view), poll(() -> ReportSwitchExpandTest.rows(view).startsWith("All Industries 500|")));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
