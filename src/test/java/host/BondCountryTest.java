package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Bonds, Risk By Country: both bonds (20,000 + 50,000) under the input's country US; the popup's Country > Parent groups them by their
 * parent's country, which the input does not give. */
public class BondCountryTest {

	@Test
	public void theCountryChoiceRegroupsTheBonds() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		TabSwitchDrillTest.select(view, TabCategory.Bond);
		ReportSwitchExpandTest.show(view, ReportId.RISK_BY_COUNTRY);
		// 20,000 + 50,000 = 70,000, all under US and under All.
		assertTrue(rows(view), poll(() -> rows(view).equals("All 70,000|US 70,000|")));
		edt(() -> {
			// Cell (1, 0) is the country row US, the first row under All.
			GridPopupTest.rightClick(view.getTabView().getPivotTable().getGrid(), view.getTabView().getPivotTable().getGrid().getCellRect(1, 0, false));
			GridPopupTest.click("Country"); // opens the submenu, which fills it
			GridPopupTest.click("Country", "Parent");
			return null;
		});
		// Under Parent, the country's name is empty because the input gives no parent country,
		// hence " 70,000".
		assertTrue(rows(view), poll(() -> rows(view).equals("All 70,000| 70,000|")));
		// the next start: a new process knows the choice from the window's settings only
		WindowCommandsTest.closeAll();
		// In this process, Real's bond country is set to Registration before the restart. The
		// expected rows stay Parent's, so the next start has to take the choice from the window's
		// settings, not from this call.
		com.solvirix.riskNav.mondrian.SchemaProcessor.setBondCountry("Real", com.solvirix.riskNav.mondrian.SchemaProcessor.BondCountry.Registration);
		JFrame next = PlotsTest.startSample();
		MainView again = edt(() -> find(next, MainView.class).get(0));
		TabSwitchDrillTest.select(again, TabCategory.Bond);
		ReportSwitchExpandTest.show(again, ReportId.RISK_BY_COUNTRY);
		assertTrue("Parent again at the next start: " + rows(again), poll(() -> rows(again).equals("All 70,000| 70,000|")));
	}

	/** The grid's rows as their country and Size. */
	private static String rows(MainView view) {
		PivotModel m = view.getTabView().getPivotTable().getModel();
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < m.getRowCount(); r++)
			sb.append(((MyMember) m.getValueAt(r, 0)).getName()).append(' ').append(m.getCell(r, m.getMeasureIndex("Size")).getFormattedValue()).append('|');
		return sb.toString();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
