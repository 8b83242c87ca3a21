/*
 * Starts the sample, selects the PnL tab by its place in the default tab order and expands the
 * Bond group through the axis model. It then compares each Bond row's member, Value and PnL Conv.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The P&L tab's Bond group opens to the bonds' issuers (the feed's underlying of a bond), each with its bond's figures. */
public class BondPnlTest {

	@Test
	public void theBondGroupOpensToItsIssuers() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		edt(() -> {
			view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.PnL));
			return null;
		});
		// The poll's result is not checked; if it times out, the final assertEquals fails and
		// shows the rows actually present.
		poll(() -> rows(view).contains("[Bond]"));
		edt(() -> {
			TableModel m = view.getTabView().getPivotTable().getModel();
			for (int r = 0; r < m.getRowCount(); r++)
				if (String.valueOf(m.getValueAt(r, 0)).endsWith("[Bond]"))
					view.getTabView().getPivotTable().getModel().getAxisModel().toggle(r, 0);
			return null;
		});
		poll(() -> rows(view).contains("UST"));
		// The group row sums its issuers: 20,240 + 49,375 = 69,615 and 140 - 325 = -185.
		assertEquals("[Contract].[Bond] 69,615.00 -185.00|[Contract].[Bond].[ACME] 20,240.00 140.00|[Contract].[Bond].[UST] 49,375.00 -325.00|", // the input's values and pnl
				edt(() -> rows(view)));
	}

	/** Each Bond row's member, its Value and its PnL Conv, '|' after each. */
	private static String rows(MainView view) {
		TableModel m = view.getTabView().getPivotTable().getModel();
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < m.getRowCount(); r++) {
			// Keeps the group and its children, every member containing [Bond]; their values are
			// added in the model's column order.
			if (!String.valueOf(m.getValueAt(r, 0)).contains("[Bond]"))
				continue;
			sb.append(m.getValueAt(r, 0));
			for (int c = 0; c < m.getColumnCount(); c++)
				if ("Value".equals(m.getColumnName(c)) || "PnL Conv".equals(m.getColumnName(c)))
					sb.append(' ').append(m.getValueAt(r, c));
			sb.append('|');
		}
		return sb.toString();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
