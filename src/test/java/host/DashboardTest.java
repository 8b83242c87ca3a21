/*
 * Reads the texts of all showing labels to check the dashboard and status bar figures. It does
 * this once at start, and again after the base currency is switched to EUR through the status bar
 * and back. The host is started once for both tests. choose() clicks the status bar's currency and
 * confirms the dialog. waitFor() rebuilds the list of label texts on the event thread every 500 ms
 * for up to 60 s, until the wanted text appears. find(), findIn() and collect() walk the component
 * trees of all windows.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.view.HoverLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/** The window's dashboard and status bar at start, on the sample. */
public class DashboardTest {

	/** Starts the host on the sample once: both jobs are the one window's. */
	@BeforeClass
	public static void start() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
	}

	@Test
	public void dashboardAndStatusBarShowTheSamplesFiguresInTheAccountsCurrency() throws Exception {
		List<String> texts = new ArrayList<>();
		// The list is rebuilt on every pass, so a figure that has since disappeared no longer
		// counts.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end
				&& !(texts.contains("260,883") && texts.contains("3,806") && texts.contains("88.45 %") && texts.contains("USD") && texts.contains("7"));) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				texts.clear();
				for (Window w : Window.getWindows()) {
					collect(w, texts);
				}
			});
		}
		// The assertion repeats the loop's condition, so running out of time fails with all texts
		// collected.
		assertTrue("net liquidation, the day's P&L (the P&L tab's 3,805.50), gross exposure, the status bar's currency and position count among " + texts,
				texts.contains("260,883") && texts.contains("3,806") && texts.contains("88.45 %") && texts.contains("USD") && texts.contains("7"));
	}

	@Test
	public void aBaseCurrencyChosenFromTheStatusBarConvertsTheMarginAndNetLiquidation() throws Exception {
		waitFor("260,883");
		choose("EUR");
		// USD positions and cash at 1/1.08, GAMMA's and the cash's EUR as they stand: (260,883 - 33,048 - 12,960) / 1.08 + 30,600 + 12,000; the margin 113,735 / 1.08
		waitFor("241,558");
		waitFor("105,310 EUR");
		choose("USD"); // the settings outlive the test: back to the account's currency
		waitFor("260,883");
	}

	/** Clicks the status bar's currency and takes the currency in the dialog that opens. */
	private static void choose(String currency) throws Exception {
		// A single MOUSE_CLICKED event at (1, 1) is sent to the first showing HoverLabel, with no
		// modifiers and a click count of 1.
		SwingUtilities.invokeAndWait(() -> find(HoverLabel.class).dispatchEvent(
				new java.awt.event.MouseEvent(find(HoverLabel.class), java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		// A fixed wait gives the dialog time to open before it is searched for.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				// The dialog is recognized as a showing window that has an owner and holds a combo
				// box. Each such window gets the currency and its OK click.
				if (w.isShowing() && w.getOwner() != null && findIn(w, JComboBox.class, null) != null) {
					findIn(w, JComboBox.class, null).setSelectedItem(new Currency(currency));
					findIn(w, AbstractButton.class, "OK").doClick();
				}
			}
		});
	}

	private static void waitFor(String text) throws Exception {
		List<String> texts = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !texts.contains(text);) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				texts.clear();
				for (Window w : Window.getWindows()) {
					collect(w, texts);
				}
			});
		}
		assertTrue(text + " among " + texts, texts.contains(text));
	}

	private static <T extends Component> T find(Class<T> type) {
		for (Window w : Window.getWindows()) {
			T found = w.isShowing() ? findIn(w, type, null) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The search is depth-first and checks the component itself before its children. A non-null
	 * text is compared as a button's text, so it must only be passed with a button type.
	 */
	private static <T extends Component> T findIn(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && c.isShowing() && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = findIn(child, type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Hidden containers are still descended into, but only showing labels with non-null text are
	 * added, trimmed.
	 */
	private static void collect(Component c, List<String> texts) {
		if (c instanceof JLabel && c.isShowing() && ((JLabel) c).getText() != null) {
			texts.add(((JLabel) c).getText().trim());
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, texts);
			}
		}
	}
}
