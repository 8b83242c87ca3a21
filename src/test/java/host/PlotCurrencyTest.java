package host;

import static org.junit.Assert.assertEquals;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;

import java.awt.Component;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;



import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.HoverLabel;
import com.solvirix.riskNav.view.main.MainView;

/** The plot's whole-portfolio values (the All row's Plot Data columns) in one currency: the account's, then the base currency chosen. */
public class PlotCurrencyTest {

	@Test
	public void theAllRowsPlotDataSumsTheUnderlyingsInOneCurrency() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		JFrame frame = null;
		// Unlike startSample, any showing frame with a MainView is taken, including one left open
		// by an earlier class.
		for (long end = System.currentTimeMillis() + 60_000; frame == null && System.currentTimeMillis() < end; Thread.sleep(300))
			frame = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JFrame && w.isShowing() && !find(w, MainView.class).isEmpty())
						return (JFrame) w;
				return null;
			});
		JFrame shown = frame;
		// A fixed 5 s pause, as in startSample, before the menu is used.
		Thread.sleep(5000);
		edt(() -> {
			JMenuItem found = shown.getJMenuBar().getMenu(2);
			// Walks menu 2 by text to Plot Data Columns, then All; an unmatched text leaves found
			// at the previous item.
			for (String text : new String[] { "Plot Data Columns", "All" })
				for (Component c : ((JMenu) found).getMenuComponents())
					if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
						found = (JMenuItem) c;
			found.doClick();
			return null;
		});
		// up 3..15 %: ALPHA, BETA, IDX in USD and GAMMA's EUR at 1.08 (918 EUR = 991 USD at 3 %)
		assertEquals("[23,100, 46,744, 70,930, 95,660, 120,932]", waitFor(shown, "[23,100, 46,744, 70,930, 95,660, 120,932]"));
		choose("EUR"); // the US dollars at 1/1.08, GAMMA as it stands
		assertEquals("[21,389, 43,281, 65,676, 88,574, 111,974]", waitFor(shown, "[21,389, 43,281, 65,676, 88,574, 111,974]"));
		// Restored because the chosen currency stays in the settings after the test.
		choose("USD"); // the settings outlive the test
	}

	/** Clicks the status bar's currency and takes the currency in the dialog that opens. */
	static void choose(String currency) throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				for (HoverLabel l : w.isShowing() ? find(w, HoverLabel.class) : new ArrayList<HoverLabel>())
					l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			return null;
		});
		// After a fixed 1 s pause, the dialog is recognised as a showing owned window that holds a
		// combo box.
		Thread.sleep(1000);
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getOwner() != null && !find(w, JComboBox.class).isEmpty()) {
					find(w, JComboBox.class).get(0).setSelectedItem(new Currency(currency));
					for (AbstractButton b : find(w, AbstractButton.class))
						if ("OK".equals(b.getText()))
							b.doClick();
				}
			return null;
		});
	}

	/** The All row's Plot Data cells, once they read as expected (or after 60 s). */
	private static String waitFor(JFrame frame, String expected) throws Exception {
		String cells = "";
		// Polls every 500 ms for up to 60 s and returns the last cells read.
		for (long end = System.currentTimeMillis() + 60_000; !cells.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(500))
			cells = edt(() -> {
				List<String> found = new ArrayList<>();
				PivotTable t = find(frame, MainView.class).get(0).getTabView().getPivotTable();
				// Row 0 is read as the All row; the row-count check keeps an empty grid from being
				// indexed.
				for (int c = 0; t.getModel().getRowCount() > 0 && c < t.getGrid().getColumnCount(); c++)
					if (t.getGrid().getColumnName(c).startsWith("Plot"))
						found.add(String.valueOf(t.getGrid().getValueAt(0, c)));
				return found.toString();
			});
		return cells;
	}
}
