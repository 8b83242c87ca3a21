/*
 * Follows one alarm from the grid through to the host. It finds GAMMA's row, opens the popup and
 * picks Set Alarm, then reads the editor's first condition and notes whether it fires. It lowers
 * the threshold to 0, ticks Show Popup and clicks Set, then closes the host's note. After that it
 * checks, in order, the row popup's Edit and Remove items, the alarm's fired state, the underlying
 * the order submitter resolves, the notification dialog, and the Alarm Summary tree. Values leave
 * the event-thread lambdas through one-element arrays and lists. After each test every window is
 * disposed and the in-memory database shut down, so a later start begins empty.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.model.alarm.AlarmGroup;
import com.solvirix.riskNav.view.alarm.AlarmDialog;
import com.solvirix.riskNav.view.alarm.AlarmNotificationDialog;

/** The portfolio window's grid popup sets an alarm on a row: its editor opens with a first condition. */
public class AlarmTest {

	@Test
	public void setAlarmOnAGridRowOpensTheEditorWithTheRowsDelta() throws Exception {
		// The adapter is kept because the order submitter callback is looked up through it near
		// the end.
		riskenv.RiskNavAdapterIf nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// One-element arrays let the event-thread lambdas record what they find.
		int[] row = { -1 };
		PivotTable[] table = { null };
		// Polls every 500 ms for up to 90 s. If GAMMA appears in several tables, the last table
		// and row found win.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && row[0] < 0;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (PivotTable t : all(PivotTable.class)) {
					PivotModel m = t.getModel();
					for (int r = 0; r < m.getRowCount(); r++) {
						MyMember member = m.getMemberAt(r, 0);
						if (member != null && "GAMMA".equals(member.getCaption())) {
							table[0] = t;
							row[0] = r;
						}
					}
				}
			});
		}
		// Fails here with a clear message instead of an index error in the later steps.
		assertTrue("GAMMA row in the grid", row[0] >= 0);
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> {
			JTable grid = table[0].getGrid();
			Rectangle cell = grid.getCellRect(row[0], 3, true);
			// A right-button press 3 px inside column 3 with the popup-trigger flag set opens the
			// grid's popup.
			grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, cell.x + 3, cell.y + 3, 1, true, MouseEvent.BUTTON3));
		});
		SwingUtilities.invokeAndWait(() -> {
			for (JPopupMenu p : all(JPopupMenu.class)) {
				for (Component c : p.getComponents()) {
					// Only an enabled item is clicked, and the return after the first click makes
					// sure just one editor opens.
					if (c instanceof JMenuItem && "Set Alarm".equals(((JMenuItem) c).getText()) && c.isEnabled()) {
						p.setVisible(false);
						((JMenuItem) c).doClick();
						return;
					}
				}
			}
		});
		List<String> shown = new ArrayList<>();
		AlarmGroup[] alarm = { null };
		Object[] firedAtStart = { null };
		SwingUtilities.invokeAndWait(() -> {
			for (AlarmDialog d : all(AlarmDialog.class)) {
				// The dialog's first JTable holds the conditions. Each row is recorded as its
				// values from columns 0, 2 and 3.
				JTable conditions = all(JTable.class, d).get(0);
				for (int r = 0; r < conditions.getRowCount(); r++) {
					shown.add(conditions.getValueAt(r, 0) + " " + conditions.getValueAt(r, 2) + " " + conditions.getValueAt(r, 3));
				}
				// The alarm object is taken from the editor now and queried after Set, so its
				// fired state can be checked later.
				alarm[0] = d.getAlarmPanel().getAlarm();
				// Column 5 is read from the model before the threshold is changed.
				firedAtStart[0] = conditions.getModel().getValueAt(0, 5); // Delta > 500 does not hold
				// Lowering the threshold to 0 against GAMMA's delta of 500 makes the condition
				// hold once it is set.
				conditions.getModel().setValueAt(0.0, 0, 3); // Delta > 0 holds
				for (JCheckBox box : all(JCheckBox.class, d)) {
					if ("Show Popup".equals(box.getText()) && !box.isSelected()) {
						box.doClick();
					}
				}
				for (JButton b : all(JButton.class, d)) {
					if ("Set".equals(b.getText())) {
						SwingUtilities.invokeLater(b::doClick); // the host's note on alarms is modal
					}
				}
			}
		});
		// Exactly one condition means the editor opened with a single first condition.
		assertEquals("the new alarm's conditions: " + shown, 1, shown.size());
		// Splitting on spaces puts column 0 in condition[0] and column 3, the threshold, in
		// condition[2]. This relies on those values containing no spaces.
		String[] condition = shown.get(0).split(" ");
		assertEquals("Delta", condition[0]);
		// the threshold starts at the row's current delta: GAMMA, 500 shares
		assertEquals(500, Double.parseDouble(condition[2]), 1e-9);
		// Set stores it: the host's note is closed and the row's popup now offers to edit and remove it
		Thread.sleep(2000);
		// Disposing the window around each JOptionPane closes the host's note before the popup is
		// reopened.
		SwingUtilities.invokeAndWait(() -> {
			for (JOptionPane pane : all(JOptionPane.class)) {
				SwingUtilities.getWindowAncestor(pane).dispose();
			}
		});
		Thread.sleep(1000);
		List<String> items = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			JTable grid = table[0].getGrid();
			Rectangle cell = grid.getCellRect(row[0], 3, true);
			// Reopens the popup on the same cell. Only enabled items whose text ends in "Alarm"
			// are collected, and each popup is hidden afterwards.
			grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, cell.x + 3, cell.y + 3, 1, true, MouseEvent.BUTTON3));
			for (JPopupMenu p : all(JPopupMenu.class)) {
				for (Component c : p.getComponents()) {
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().endsWith("Alarm") && c.isEnabled()) {
						items.add(((JMenuItem) c).getText());
					}
				}
				p.setVisible(false);
			}
		});
		assertTrue("alarm items: " + items, items.contains("Edit Alarm") && items.contains("Remove Alarm"));
		// evaluated against the risk tables: Delta > 500 did not fire on GAMMA's 500, Delta > 0 fires once set
		assertEquals(Boolean.FALSE, firedAtStart[0]);
		// The alarm must both be fired and still have an active rule.
		assertTrue("fired", alarm[0].isFired() && alarm[0].hasActiveRule());
		// the host's order submitter builds its order on the alarm's underlying: GAMMA (1003)
		String key = alarm[0].getKey().getKey();
		// An anonymous key passes the alarm's serialized key and the portfolio "Real". The
		// submitter built from it must resolve GAMMA's conid, 1003.
		assertEquals(1003, nav.retrieveSubmitterAlarmCallback(new riskenv.risknav.OptionPortfolioAlarmKeyIf() {
			public String alarmKeySerialized() { return key; }
			public String portfolioName() { return "Real"; }
		}).getUnderlyingConid().getConid());
		// its popup box is ticked: the alarm notification opens by itself
		assertEquals(1, all(AlarmNotificationDialog.class).size());
		// Options > Alarm Summary lists it by its contract
		List<String> summary = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// The list grows while it is walked, because each JMenu appends its own components.
			// That way nested submenus are searched, and the matching item is clicked wherever it
			// sits.
			List<Component> menus = new ArrayList<>(all(javax.swing.JMenu.class));
			for (int i = 0; i < menus.size(); i++) {
				if (menus.get(i) instanceof javax.swing.JMenu) menus.addAll(java.util.Arrays.asList(((javax.swing.JMenu) menus.get(i)).getMenuComponents()));
				else if (menus.get(i) instanceof JMenuItem && "Alarm Summary".equals(((JMenuItem) menus.get(i)).getText())) ((JMenuItem) menus.get(i)).doClick();
			}
			for (com.solvirix.riskNav.view.alarm.AlarmTreeDialog d : all(com.solvirix.riskNav.view.alarm.AlarmTreeDialog.class)) {
				javax.swing.JTree tree = all(javax.swing.JTree.class, d).get(0);
				for (int r = 0; r < tree.getRowCount(); r++) {
					// Each visible tree row goes through the tree's own renderer, so the text
					// compared is the label as displayed.
					summary.add(((javax.swing.JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
							tree.getPathForRow(r).getLastPathComponent(), false, true, false, r, false)).getText());
				}
			}
		});
		// Summary rows read as portfolio, then underlying and conid, as in "Real: GAMMA - 1003".
		assertTrue("summary: " + summary, summary.contains("Real: GAMMA - 1003"));
	}

	/** Closes the windows and the program's in-memory database, so that a later start in this JVM begins afresh. */
	@After
	public void closeThePortfolio() throws Exception {
		// Disposing every window, visible or not, leaves no dialog for the next test's searches to
		// find.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		// Connecting as sa and issuing SHUTDOWN closes the in-memory HSQLDB database "risk", which
		// discards its contents.
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
	}

	/**
	 * Searches visible windows only, returning matches in window order, then depth-first within
	 * each window.
	 */
	private static <T> List<T> all(Class<T> k) {
		List<T> l = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isVisible()) {
				collect(w, k, l);
			}
		}
		return l;
	}

	/**
	 * Searches one component tree whatever its visibility, as used inside a dialog already found.
	 */
	private static <T> List<T> all(Class<T> k, Component root) {
		List<T> l = new ArrayList<>();
		collect(root, k, l);
		return l;
	}

	/**
	 * Pre-order depth-first walk that includes the root itself and appends every match to the
	 * shared list.
	 */
	private static <T> void collect(Component c, Class<T> k, List<T> l) {
		if (k.isInstance(c)) {
			l.add(k.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, k, l);
			}
		}
	}
}
