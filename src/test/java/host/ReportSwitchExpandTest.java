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
import com.solvirix.riskNav.view.main.MainView;

/** Expand All Table on Risk By Country, then Risk By Underlying: the country report's opened members go with its query. */
public class ReportSwitchExpandTest {

	/**
	 * Expand All Table acts on the country report, and the underlying report is shown only after
	 * that. The exact row list then shows no member of the country query in the new one.
	 */
	@Test
	public void riskByUnderlyingShowsEachUnderlyingOnceAfterExpandAllTableOnRiskByCountry() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		show(view, ReportId.RISK_BY_COUNTRY);
		// Waits for the country grid to load (its first row is the All Countries total) so that
		// Expand All acts on a loaded query.
		assertTrue(rows(view), poll(() -> rows(view).startsWith("All Countries 561|")));
		edt(() -> {
			view.getTabView().expandAll(); // the grid popup's Expand All Table
			return null;
		});
		// More than 20 rows means the expansion took, so the switch has expanded members to carry.
		assertTrue("expanded", poll(() -> view.getTabView().getPivotTable().getModel().getRowCount() > 20));
		show(view, ReportId.RISK_BY_UNDERLYING);
		// An exact match, so an underlying listed twice or a leftover country row fails.
		assertTrue(rows(view), poll(() -> rows(view).equals("All 561|ALPHA 205|BETA -146|GAMMA 500|IDX 2|")));
	}

	static void show(MainView view, ReportId id) throws Exception {
		edt(() -> {
			view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(id);
			return null;
		});
	}

	/** The grid's rows as their first member's name and first figure (Size). */
	static String rows(MainView view) {
		PivotModel m = view.getTabView().getPivotTable().getModel();
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < m.getRowCount(); r++)
			sb.append(((MyMember) m.getValueAt(r, 0)).getName()).append(' ').append(m.getCell(r, m.getHeaderColumnCount()).getFormattedValue()).append('|');
		return sb.toString();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
