/*
 * Starts the host on the sample portfolio and waits until a showing MainView's pivot table has at
 * least five rows. It right-clicks row 1 in column 0, where ALPHA is expected, chooses Set Alarm
 * and clicks Set in the alarm dialog, then closes the resulting note. A second right-click on the
 * same cell must offer enabled Edit Alarm and Remove Alarm items. The helpers item and find search
 * every window's component tree.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.alarm.AlarmDialog;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;

/** Risk By Underlying: the grid popup's Set Alarm on ALPHA's row (the grid's second row, drilled shut) sets an alarm there. */
public class AlarmFirstRowsTest {

	@Test
	public void setAlarmOnAlphasRow() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// A one-element array lets the lambda running on the event thread hand the table back to
		// this thread.
		PivotTable[] t = new PivotTable[1];
		// Polls every 500 ms for up to 90 s until a table exists with at least 5 rows.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && (t[0] == null || t[0].getModel().getRowCount() < 5);) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = find(w, MainView.class);
					// Keeps the earlier value when this window is not a showing MainView, so a
					// later window in the loop does not clear a table already found.
					t[0] = v != null && v.isShowing() ? v.getTabView().getPivotTable() : t[0];
				}
			});
		}
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue("ALPHA".equals(t[0].getModel().getMemberAt(1, 0).getCaption()));
			GridPopupTest.rightClick(t[0].getGrid(), t[0].getGrid().getCellRect(1, 0, false));
			assertTrue("Set Alarm enabled on ALPHA", item("Set Alarm").isEnabled());
			item("Set Alarm").doClick();
			for (Window w : Window.getWindows()) {
				JButton set = w instanceof AlarmDialog && w.isVisible() ? find(w, JButton.class, "Set") : null;
				if (set != null) {
					// Posting the click lets this invokeAndWait return instead of blocking on the
					// modal note.
					SwingUtilities.invokeLater(set::doClick); // the host's note on alarms is modal
				}
			}
		});
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				// Disposing every window that holds a JOptionPane closes the note, so the next
				// popup can open.
				if (find(w, JOptionPane.class) != null) {
					w.dispose();
				}
			}
			GridPopupTest.rightClick(t[0].getGrid(), t[0].getGrid().getCellRect(1, 0, false));
			assertTrue("ALPHA's alarm set", item("Edit Alarm").isEnabled() && item("Remove Alarm").isEnabled());
		});
	}

	/** The item of that text in the shown report popup. */
	private static AbstractButton item(String text) {
		// Looks only in a visible ReportPopupMenu and compares exact item text. It returns null
		// when nothing matches, so the caller's isEnabled would then throw.
		for (Window w : Window.getWindows()) {
			ReportPopupMenu p = find(w, ReportPopupMenu.class);
			for (MenuElement e : p != null && p.isVisible() ? p.getSubElements() : new MenuElement[0]) {
				if (e instanceof AbstractButton && text.equals(((AbstractButton) e).getText())) {
					return (AbstractButton) e;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search returning the first match, root included. A text argument casts the match
	 * to AbstractButton, so text may be given only for button types.
	 */
	private static <T> T find(Component c, Class<T> type, String... text) {
		if (type.isInstance(c) && (text.length == 0 || text[0].equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T f = find(k, type, text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
