/*
 * Drives the sample window through a round trip between tabs. It selects the P&L tab, waits for
 * the Equity contract row, and expands that row on the pivot's row axis until ALPHA shows. It then
 * switches to the Bonds tab and back, polling each time for the rows that tab should hold. All
 * widget access runs on the event thread through edt, and every step waits with poll because a
 * tab's rows arrive after its selection changes.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.pivot.model.PivotModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Members opened on the P&L tab are not carried into the Bonds tab's query (its cube has no Contract dimension). */
public class TabSwitchDrillTest {

	@Test
	public void theBondsTabShowsItsRowsAfterRowsWereOpenedOnThePnlTab() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		select(view, TabCategory.PnL);
		assertTrue("P&L rows", poll(() -> row(view, "[Contract].[Equity]") >= 0));
		edt(() -> {
			// The row index is looked up again inside the event-thread call, so it matches the
			// model at that moment; axis position 0 is the contract level that gets toggled.
			view.getTabView().getPivotTable().getModel().getAxisModel().toggle(row(view, "[Contract].[Equity]"), 0);
			return null;
		});
		assertTrue("Equity opened", poll(() -> row(view, "ALPHA") >= 0));
		select(view, TabCategory.Bond);
		assertTrue("Bonds rows", poll(() -> row(view, "UST") >= 0 && row(view, "ACME") >= 0));
		select(view, TabCategory.PnL);
		assertTrue("P&L rows again", poll(() -> row(view, "[Contract].[Equity]") >= 0));
	}

	static void select(MainView view, TabCategory category) throws Exception {
		edt(() -> {
			// The tab index is the category's position in DEFAULT_TAB_ORDER, so this selects the
			// right tab only while the view's tabs follow that order.
			view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(category));
			return null;
		});
	}

	/** The first row whose row members name <code>text</code>, -1 if none. */
	private static int row(MainView view, String text) {
		PivotModel m = view.getTabView().getPivotTable().getModel();
		// Matching uses contains on the members' text, so the first row whose text includes the
		// string wins, e.g. "ALPHA" inside a longer member name.
		for (int r = 0; r < m.getRowCount(); r++)
			if (String.valueOf(m.getAxisModel().getMembers(r)).contains(text))
				return r;
		return -1;
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
