package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.pivot.view.View;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** Bonds, View > Hierarchy on and off (the two bonds' rows under [Strategy].[All], then as before), Risk By Issuer, then Forex: the Forex grid draws its own cells (EUR.USD 25,000, P&L 137.50), not the bond styling's. */
public class IssuerTabSwitchTest {

	@Test
	public void forexDrawsItsGridAfterRiskByIssuer() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		edt(() -> { view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.Bond)); return null; });
		assertTrue("Bonds", poll(() -> cells(view).contains("UST")));
		// bonds is the grid as the Bonds tab first draws it; under is the same grid expected with
		// Hierarchy on.
		List<String> bonds = edt(() -> cells(view)), under = new ArrayList<>(bonds);
		// This insert goes before the one at 0 so that bonds.size() / 2 still indexes the
		// unshifted list. For 6 cells the first "+ All" goes at 3, then another at 0. The cells
		// are assumed to split evenly between the two bonds.
		under.add(bonds.size() / 2, "+ All"); // the second bond's row
		under.add(0, "+ All");
		JMenuItem hierarchy = edt(() -> item(frame.getJMenuBar().getMenu(1), "Hierarchy"));
		edt(() -> { hierarchy.doClick(); return null; }); // threw: MDX object '[Strategy].[All]' not found in cube 'Bonds'
		assertTrue("each bond under [Strategy].[All]", poll(() -> cells(view).equals(under)));
		edt(() -> { hierarchy.doClick(); return null; });
		assertTrue("Hierarchy off", poll(() -> cells(view).equals(bonds)));
		IndustryReportPlotTest.show(view, ReportId.RISK_BY_ISSUER);
		// Gives Risk By Issuer time to finish drawing before Forex is chosen.
		Thread.sleep(2000);
		edt(() -> { view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.Forex)); return null; });
		assertTrue("Forex cells", poll(() -> cells(view).containsAll(List.of("EUR.USD", "25,000", "137.50"))));
	}

	/** The texts every cell of the grid draws (on the event thread). */
	static List<String> cells(MainView view) {
		// Reads what each cell's renderer draws, not the model value, so the Forex styling is what
		// gets checked. Renderers that are not JLabels add nothing. Must run on the event thread.
		View g = view.getTabView().getPivotTable().getGrid();
		List<String> l = new ArrayList<>();
		for (int r = 0; r < g.getRowCount(); r++)
			for (int c = 0; c < g.getColumnCount(); c++)
				if (g.prepareRenderer(g.getCellRenderer(r, c), r, c) instanceof JLabel label)
					l.add(label.getText().trim());
		return l;
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
