package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.main.MainView;

/** Report > Trader Personality, Change and Reset Reports: the open window shows the new personality's columns. */
public class PersonalityChangeTest {

	private static JFrame frame;

	@Test
	public void changeAndResetReportsShowsTheNewPersonalitysColumns() throws Exception {
		frame = PlotsTest.startSample();
		if (edt(() -> button("Option Trader")) != null) { // the first use asks first
			click("Option Trader");
			click("OK");
		}
		// The direction follows the saved personality, so the test runs whichever one the last run
		// left.
		boolean toHedged = Messages.getContext().getConfigManager().getTraderPersonality() != TraderPersonality.HEDGED_EQUITY;
		change(toHedged ? "Hedged Equity Trader" : "Option Trader");
		// Delta Sa is among the Option Trader's columns and not among the Hedged Equity Trader's.
		assertTrue("Delta Sa " + (toHedged ? "gone" : "shown"), poll(() -> headers().contains("|Delta Sa|") != toHedged));
		change(toHedged ? "Option Trader" : "Hedged Equity Trader"); // the personality outlives the test: back as it was
		assertTrue(poll(() -> headers().contains("|Delta Sa|") == toHedged));
	}

	private static void change(String personality) throws Exception {
		// invokeLater: the test goes on to poll for the dialog rather than wait for the click to
		// be handled.
		SwingUtilities.invokeLater(() -> BetaSettingsTest.menuItem(frame.getJMenuBar(), "Trader Personality").doClick());
		assertTrue(personality, poll(() -> button(personality) != null));
		click(personality);
		click("Change and Reset Reports");
	}

	private static void click(String text) throws Exception {
		edt(() -> { button(text).doClick(); return null; });
	}

	/** The showing button of that text in a window: the personality dialog is a window of its own. */
	private static AbstractButton button(String text) {
		for (Window w : Window.getWindows()) {
			// Only showing windows are searched, so a hidden dialog's button is never clicked.
			AbstractButton b = w.isShowing() ? BetaSettingsTest.find(w, AbstractButton.class, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	private static String headers() {
		JTable t = find(frame, MainView.class).get(0).getTabView().getPivotTable().getTable();
		StringBuilder b = new StringBuilder("|");
		// Names are joined between bars, so "|Delta Sa|" matches only a whole column name.
		for (int c = 0; c < t.getColumnCount(); c++)
			b.append(t.getColumnName(c)).append('|');
		return b.toString();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
