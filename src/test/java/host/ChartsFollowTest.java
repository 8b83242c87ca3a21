/*
 * Checks that ticking View > Charts on the sample window keeps the pie in front while the user
 * moves between tabs and reports. All Swing calls go through PlotsTest.edt, and each check polls
 * until the window settles.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.pie.PieChartPanel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** View > Charts ticked keeps the pie in front of the grid after Bonds and back (the underlyings' slices) and after Risk By Position; one click unticks it and shows the grid. */
public class ChartsFollowTest {

	@Test
	public void thePieStaysAcrossAReportAndATabChangeWhileChartsIsTicked() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		// The bar's second menu, View, holds the Charts item.
		JMenuItem charts = edt(() -> item(frame.getJMenuBar().getMenu(1), "Charts"));
		run(charts::doClick);
		assertTrue("pie", poll(() -> pieShown(frame)));
		// The tab indices come from DEFAULT_TAB_ORDER, so going to Bonds and back relies on that
		// order matching the shown tabs.
		run(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.Bond)));
		run(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.Equity)));
		assertTrue("pie of ALPHA, BETA, GAMMA, IDX after Bonds and back", poll(() -> pieShown(frame) && charts.isSelected()
				&& find(frame, PieChartPanel.class).get(0).getPieState().getKeys().size() == 4));
		run(() -> view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_BY_POSITION));
		assertTrue("pie after Risk By Position", poll(() -> pieShown(frame)));
		// A second click unticks Charts, so the pie gives way to the grid.
		run(charts::doClick);
		assertTrue("unticked: the grid", poll(() -> !pieShown(frame) && view.getTabView().getPivotTable().isShowing()));
	}

	private static boolean pieShown(JFrame frame) {
		return find(frame, PieChartPanel.class).stream().anyMatch(PieChartPanel::isShowing);
	}

	/**
	 * Runs r on the event thread through edt, which takes a callable that returns a value.
	 */
	private static void run(Runnable r) throws Exception {
		edt(() -> {
			r.run();
			return null;
		});
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
