/*
 * Opens Options > Scale on the sample, sets the combo named RN-Scale-PnL-Combo to Scale.S2,
 * presses the button named RN-ScaleOK and polls the grid until the PnL Conv column's header reads
 * "PnL Conv (Thousands)" with 7.26 in row 1. The menu click goes through invokeLater rather than a
 * waiting edt call, so the test thread keeps going while the dialog is open.
 */
package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;
import com.solvirix.riskNav.view.main.MainView;

/** Options > Scale: the measure scaled to thousands shows the scale in its column header and its values divided. */
public class ScaleHeaderTest {

	@Test
	public void thousandsShowInThePnlHeader() throws Exception {
		JFrame frame = PlotsTest.startSample();
		SwingUtilities.invokeLater(() -> {
			JMenuItem found = null;
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
				found = "Options".equals(frame.getJMenuBar().getMenu(i).getText()) ? frame.getJMenuBar().getMenu(i) : found;
			for (Component c : ((JMenu) found).getMenuComponents())
				found = c instanceof JMenuItem && "Scale".equals(((JMenuItem) c).getText()) ? (JMenuItem) c : found;
			found.doClick();
		});
		Component ok = null;
		// Every 300 ms for up to 30 seconds the combo is set again and the OK button is returned
		// once showing; until then ok stays null.
		for (long end = System.currentTimeMillis() + 30_000; ok == null && System.currentTimeMillis() < end; Thread.sleep(300))
			ok = edt(() -> {
				Component button = null;
				for (Window w : Window.getWindows())
					for (Component c : find(w, Component.class))
						if ("RN-Scale-PnL-Combo".equals(c.getName()) && w.isShowing())
							((JComboBox<?>) c).setSelectedItem(Scale.S2);
						else if ("RN-ScaleOK".equals(c.getName()) && c.isShowing())
							button = c;
				return button;
			});
		AbstractButton button = (AbstractButton) ok;
		edt(() -> {
			button.doClick();
			return null;
		});
		String header = "";
		// Stops once the expected piece appears or after 30 seconds; the assert below reports the
		// last string read.
		for (long end = System.currentTimeMillis() + 30_000; !header.contains("|PnL Conv (Thousands)|7.26|") && System.currentTimeMillis() < end; Thread.sleep(300))
			header = edt(() -> {
				JTable t = find(frame, MainView.class).get(0).getTabView().getPivotTable().getTable();
				StringBuilder b = new StringBuilder("|");
				for (int c = 0; c < t.getColumnCount(); c++)
					b.append(t.getColumnModel().getColumn(c).getHeaderValue()).append('|').append("PnL Conv".equals(t.getColumnName(c)) ? t.getValueAt(1, c) + "|" : "");
				return b.toString();
			});
		assertTrue(header, header.contains("|PnL Conv (Thousands)|7.26|"));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
