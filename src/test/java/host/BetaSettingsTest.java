/*
 * Starts the portfolio window on the sample once for the whole class. It gets past the first-use
 * personality chooser, switches the aggregation to Beta Weighted and confirms IDX as the reference
 * contract. The tests then check the status bar's reference link and a manual beta on GAMMA's row.
 * The static frame is the window that appeared during start; dialogs are searched in the other
 * showing windows. Swing work goes to the event thread, and each wait for a dialog or a value goes
 * through poll, so the tests rely on start having confirmed the reference dialog first.
 */
package host;

import static host.OnDemandTest.poll;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;


import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;

import org.junit.BeforeClass;
import org.junit.Test;

/** Beta settings in the portfolio window on the sample: the reference contract chosen through the Beta Weighted aggregation. */
public class BetaSettingsTest {

	/**
	 * The main window found by start; button() skips it, so a dialog's OK or option is never
	 * matched against the frame's own controls.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		// The windows already open are recorded first, so only a window created by this start can
		// be taken as the frame.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				// Takes a new, showing JFrame; if several qualify, the last in getWindows order
				// wins, and if none does, frame stays null and every later lookup in it fails.
				if (!before.contains(w) && w instanceof JFrame && w.isShowing()) frame = (JFrame) w;
			}
		});
		// the first-use personality chooser: OK
		assertTrue("personality", poll(() -> button("Option Trader") != null));
		// The chooser is located as the window holding its Option Trader button, so its OK is
		// searched there and not in some other dialog.
		Window personality = SwingUtilities.getWindowAncestor(button("Option Trader"));
		SwingUtilities.invokeAndWait(() -> find(personality, AbstractButton.class, "OK").doClick());
		// Options > Aggregation, Beta Weighted, OK: the reference contract dialog asks for one; its OK takes IDX Index
		SwingUtilities.invokeLater(() -> menuItem(frame, "Aggregation").doClick());
		assertTrue("aggregation dialog", poll(() -> button("Beta Weighted") != null));
		SwingUtilities.invokeAndWait(() -> button("Beta Weighted").doClick());
		// Found again after the click, from the same Beta Weighted button, so the OK below belongs
		// to the aggregation dialog.
		Window aggregation = SwingUtilities.getWindowAncestor(button("Beta Weighted"));
		// This OK leads on to the reference contract dialog, which okOnIdxReference waits for, so
		// it too is posted with invokeLater.
		SwingUtilities.invokeLater(() -> find(aggregation, AbstractButton.class, "OK").doClick());
		okOnIdxReference(frame);
	}

	/** The reference contract dialog, once it offers IDX: OK. */
	static void okOnIdxReference(JFrame frame) throws Exception {
		// One-element array so the polling lambda can hand the found window out.
		Window[] reference = new Window[1];
		assertTrue("reference dialog", poll(() -> {
			for (Window w : Window.getWindows()) {
				// Skips the frame and hidden windows; combo() gives the first showing combo box,
				// and a window counts once that box's selection text starts with IDX, the last
				// such window in the scan winning.
				JComboBox<?> combo = w.isShowing() && w != frame ? (JComboBox<?>) combo(w) : null;
				if (combo != null && String.valueOf(combo.getSelectedItem()).startsWith("IDX")) reference[0] = w;
			}
			return reference[0] != null;
		}));
		// Returns as soon as the click is posted, without waiting for the dialog to close, so
		// callers poll for its effects.
		SwingUtilities.invokeLater(() -> find(reference[0], AbstractButton.class, "OK").doClick());
	}

	@Test
	public void theStatusBarLinksTheReferenceContract() throws Exception {
		// The status bar label is looked up by component name and must both show and contain IDX
		// before the poll succeeds.
		assertTrue("Beta Reference: IDX", poll(() -> {
			Component link = named(frame, "RiskNav-Statusbar-Refcontract-Value");
			return link != null && link.isShowing() && ((JLabel) link).getText().contains("IDX");
		}));
	}

	/** GAMMA's per-contract beta cell on Risk By Underlying takes 1.3 (its beta columns follow); the row's Remove Manual Beta drops it: the feed's beta (1) again. */
	@Test
	public void theUnderlyingsBetaCellTakesAManualBetaThatThePopupRemoves() throws Exception {
		// Array slot so the polling lambda can keep the table it finds.
		PivotTable[] table = new PivotTable[1];
		assertTrue("grid", poll(() -> {
			MainView v = (MainView) first(frame, MainView.class);
			table[0] = v == null ? null : v.getTabView().getPivotTable();
			// Ready only when GAMMA sits past row 0 and a column name starts with BetaPerContract;
			// a missing row or column gives -1 and keeps polling.
			return table[0] != null && row(table[0], "GAMMA") > 0 && column(table[0], "BetaPerContract") >= 0;
		}));
		SwingUtilities.invokeAndWait(() -> {
			JTable grid = table[0].getGrid();
			// editCellAt returns false for a cell that cannot be edited; an AssertionError thrown
			// here reaches the test wrapped by invokeAndWait.
			assertTrue("the cell opens", grid.editCellAt(row(table[0], "GAMMA"), column(table[0], "BetaPerContract")));
			// commitEdit parses the text into the field's value, with a parse failure turned into
			// a test failure; postActionEvent then fires the field's action as Enter would.
			JFormattedTextField field = (JFormattedTextField) grid.getEditorComponent();
			field.setText("1.3");
			try {
				field.commitEdit();
			} catch (java.text.ParseException e) {
				throw new AssertionError(e);
			}
			field.postActionEvent(); // Enter
		});
		String[] shown = new String[1];
		// shown keeps the last value read; if the poll times out, fail throws with that value, so
		// the message names what the cell really showed.
		assertTrue("GAMMA's beta 1.30", poll(() -> "1.3".equals(shown[0] = beta(table[0]))) || fail(shown[0]));
		SwingUtilities.invokeAndWait(() -> {
			JTable grid = table[0].getGrid();
			Rectangle at = grid.getCellRect(row(table[0], "GAMMA"), column(table[0], "BetaPerContract"), false);
			// A right-click is imitated by a button-3 press with popupTrigger true at the cell's
			// centre.
			grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					(int) at.getCenterX(), (int) at.getCenterY(), 1, true, MouseEvent.BUTTON3));
		});
		// Scans every window for a visible ReportPopupMenu holding the item; a later window
		// overrides an earlier one, and true is returned only after the click, so the item is
		// clicked once.
		assertTrue("Remove Manual Beta", poll(() -> {
			JMenuItem item = null;
			for (Window w : Window.getWindows()) {
				ReportPopupMenu popup = (ReportPopupMenu) first(w, ReportPopupMenu.class);
				item = popup != null && popup.isVisible() ? menuItem(popup, "Remove Manual Beta") : item;
			}
			if (item == null || !item.isVisible()) return false;
			item.doClick();
			return true;
		}));
		assertTrue("GAMMA's feed beta 1.00 again", poll(() -> "1.00".equals(shown[0] = beta(table[0]))) || fail(shown[0]));
	}

	/**
	 * Always throws; the boolean return type only lets it sit after || in an assertion.
	 */
	static boolean fail(String shown) {
		throw new AssertionError("GAMMA's beta shows " + shown);
	}

	static String beta(PivotTable t) {
		Object v = t.getGrid().getValueAt(row(t, "GAMMA"), column(t, "BetaPerContract"));
		// Folds "1.30" into "1.3", so either rendering of the manual beta matches; a null cell
		// gives null.
		return v == null ? null : v.toString().replace("1.30", "1.3");
	}

	/**
	 * Compares each row's first-column member caption and returns -1 when nothing matches or the
	 * model is not there yet.
	 */
	static int row(PivotTable t, String caption) {
		for (int r = 0; t.getModel() != null && r < t.getModel().getRowCount(); r++) {
			if (caption.equals(t.getModel().getMemberAt(r, 0).getCaption())) return r;
		}
		return -1;
	}

	/**
	 * Prefix match: the first column whose name starts with the given text, or -1.
	 */
	static int column(PivotTable t, String name) {
		for (int c = 0; c < t.getGrid().getColumnCount(); c++) {
			if (t.getGrid().getColumnName(c).startsWith(name)) return c;
		}
		return -1;
	}

	/**
	 * First showing button with exactly this text in a showing window other than the frame; null
	 * when none.
	 */
	static AbstractButton button(String text) {
		for (Window w : Window.getWindows()) {
			AbstractButton b = w.isShowing() && w != frame ? find(w, AbstractButton.class, text) : null;
			if (b != null) return b;
		}
		return null;
	}

	/**
	 * Depth-first search for the first showing JComboBox.
	 */
	static Component combo(Component c) {
		if (c instanceof JComboBox && c.isShowing()) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = combo(child);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Depth-first preorder search for the first component of the type, with no visibility check.
	 */
	static Component first(Component c, Class<?> type) {
		if (type.isInstance(c)) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = first(child, type);
			if (found != null) return found;
		}
		return null;
	}

	static <T extends Component> T find(Component c, Class<T> type, String text) {
		// Text is read as a button's text or else as a JLabel's, so the type is expected to be a
		// button or label class; the component must also be showing.
		if (type.isInstance(c) && c.isShowing() && text.equals(c instanceof AbstractButton ? ((AbstractButton) c).getText() : ((JLabel) c).getText())) return type.cast(c);
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T found = find(child, type, text);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Matches Component.getName at any depth, showing or not.
	 */
	static Component named(Component c, String name) {
		if (name.equals(c.getName())) return c;
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = named(child, name);
			if (found != null) return found;
		}
		return null;
	}

	static JMenuItem menuItem(Component c, String text) {
		if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
		// A JMenu's items sit in its popup, not among its plain children, so getMenuComponents
		// lets the search reach menu items without opening the menus.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			JMenuItem found = menuItem(child, text);
			if (found != null) return found;
		}
		return null;
	}
}
