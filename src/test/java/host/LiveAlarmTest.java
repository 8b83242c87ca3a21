/*
 * Arms an alarm on GAMMA through the grid's context menu, then checks that a feed change fires it.
 * The host starts on the sample's Real account, and the test waits for GAMMA's Size to read 500.
 * It then right-clicks GAMMA's column 3 cell, picks Set Alarm, fills the dialog and presses Set.
 * After the note windows are closed, it checks that no notification shows yet. It then resizes
 * conid 1003 to 800 and polls for an AlarmNotificationDialog. Each UI step runs through
 * invokeAndWait, so the next step sees the popups and dialogs the last step opened.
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

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.view.alarm.AlarmDialog;
import com.solvirix.riskNav.view.alarm.AlarmNotificationDialog;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** An armed alarm (GAMMA's Delta > 600, popup ticked) fires when the feed moves GAMMA from 500 to 800, without Set pressed again. */
public class LiveAlarmTest {

	@Test
	public void armedAlarmFiresWhenTheDataCrossesIt() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
		SwingUtilities.invokeAndWait(() -> {
			for (PivotTable t : all(PivotTable.class)) {
				for (int r = 0; r < t.getModel().getRowCount(); r++) {
					MyMember m = t.getModel().getMemberAt(r, 0);
					if (m != null && "GAMMA".equals(m.getCaption())) {
						JTable grid = t.getGrid();
						// The press lands 3 px inside the cell's corner as a popup-trigger button
						// 3 event, which is what opens the grid's context menu.
						Rectangle cell = grid.getCellRect(r, 3, true);
						grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
								InputEvent.BUTTON3_DOWN_MASK, cell.x + 3, cell.y + 3, 1, true, MouseEvent.BUTTON3));
					}
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			for (JPopupMenu p : all(JPopupMenu.class)) {
				for (Component c : p.getComponents()) {
					if (c instanceof JMenuItem && "Set Alarm".equals(((JMenuItem) c).getText())) {
						// The menu is hidden before the item is clicked, since doClick alone does
						// not close the popup the item sits in.
						p.setVisible(false);
						((JMenuItem) c).doClick();
					}
				}
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			for (AlarmDialog d : all(AlarmDialog.class)) {
				// Row 0, column 3 of the dialog's first table takes the 600.0 threshold; 500 is
				// below it and 800 above.
				all(JTable.class, d).get(0).getModel().setValueAt(600.0, 0, 3);
				for (JCheckBox box : all(JCheckBox.class, d)) {
					if ("Show Popup".equals(box.getText()) && !box.isSelected()) box.doClick();
				}
				for (JButton b : all(JButton.class, d)) {
					if ("Set".equals(b.getText())) SwingUtilities.invokeLater(b::doClick); // the host's note on alarms is modal
				}
			}
		});
		// Gives Set's queued click and the modal note it raises time to appear, so the next step
		// can dispose of them.
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> all(JOptionPane.class).forEach(p -> SwingUtilities.getWindowAncestor(p).dispose()));
		// No notification may show while GAMMA is still at 500, so a later one can only come from
		// the crossing.
		assertEquals(0, all(AlarmNotificationDialog.class).size());
		FileRiskFeed feed = (FileRiskFeed) ((HostAdapter) Directory.getInstance().getIaAdapter()).getRiskFeed();
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize(feed, "Real", 1003, 800));
		boolean fired = false;
		// Checks every 500 ms and stops at the first notification or after 60 s.
		for (long end = System.currentTimeMillis() + 60_000; !fired && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			fired = !all(AlarmNotificationDialog.class).isEmpty();
		}
		assertTrue("alarm notification", fired);
	}

	/**
	 * Only visible windows are searched, so disposed dialogs and hidden popups are not counted.
	 */
	private static <T> List<T> all(Class<T> k) {
		List<T> l = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isVisible()) l.addAll(all(k, w));
		}
		return l;
	}

	/**
	 * Depth-first, including c itself, with parents before their children.
	 */
	private static <T> List<T> all(Class<T> k, Component c) {
		List<T> l = new ArrayList<>();
		if (k.isInstance(c)) l.add(k.cast(c));
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) l.addAll(all(k, child));
		return l;
	}
}
