/*
 * On the sample, switches to the PnL tab and back to Equity, then picks View > Asset Type > OPT
 * and afterwards View > Asset Type > All, with a fixed three-second wait after each step. It then
 * checks that the grid's columns begin with Contract, Size, Price and that the Size column still
 * lists 561, 205, -146, 500 and 2.
 */
package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The Size column stays after a tab change (the tab sorts Size by Size RAW) and an asset type filter put back to All. */
public class SizeColumnTest {

	@Test
	public void sizeStaysAfterTheTabsAndAssetTypeOptAndAll() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		for (TabCategory tab : new TabCategory[] { TabCategory.PnL, TabCategory.Equity }) {
			edt(() -> {
				view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(tab));
				return null;
			});
			Thread.sleep(3000);
		}
		for (String type : new String[] { "OPT", "All" }) {
			edt(() -> {
				JMenuItem found = null;
				for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
					found = "View".equals(frame.getJMenuBar().getMenu(i).getText()) ? frame.getJMenuBar().getMenu(i) : found;
				// found starts as the View menu: the first text narrows it to the Asset Type
				// submenu, the second to its item for type, so the cast assumes Asset Type is a
				// submenu.
				for (String text : new String[] { "Asset Type", type })
					for (Component c : ((JMenu) found).getMenuComponents())
						found = c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()) ? (JMenuItem) c : found;
				found.doClick();
				return null;
			});
			Thread.sleep(3000);
		}
		String columns = edt(() -> {
			StringBuilder b = new StringBuilder("|");
			JTable t = view.getTabView().getPivotTable().getTable();
			for (int c = 0; c < t.getColumnCount(); c++)
				b.append(t.getColumnName(c)).append('|');
			// Column 1 is Size; its values follow the column names, so "|561|205|-146|500|2|" must
			// come from consecutive rows.
			for (int r = 0; r < t.getRowCount(); r++)
				b.append(t.getValueAt(r, 1)).append('|');
			return b.toString();
		});
		assertTrue(columns, columns.startsWith("|Contract|Size|Price|") && columns.contains("|561|205|-146|500|2|"));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
