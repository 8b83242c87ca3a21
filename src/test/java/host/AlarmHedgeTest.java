/*
 * Drives an alarm from the grid through to a hedge order. It waits for GAMMA at size 500 and opens
 * the grid popup on GAMMA's row, where Set Alarm opens the editor; it then sets the threshold to
 * 600, ticks Show Popup and clicks Set. After closing the note, it resizes contract 1003 to 800 in
 * the file feed and reports the change to the position observer. It waits for the notification
 * dialog, clicks its hedge cell, and polls the trader's orders for the expected hedge. find comes
 * from PlotsTest and returns every match as a list.
 */
package host;

import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.view.alarm.AlarmDialog;
import com.solvirix.riskNav.view.alarm.AlarmNotificationDialog;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** The fired alarm GAMMA Delta > 600 (the feed moves GAMMA 500 -> 800) shows its hedge cell, which sends the basket GAMMA -800 on Real to the trader for the host's default account (null). */
public class AlarmHedgeTest {

	@Test
	public void theHedgeCellSendsTheBasket() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// Starting at 500 keeps the 600 threshold unmet until the resize.
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
		SwingUtilities.invokeAndWait(() -> { // the grid's popup on GAMMA: Set Alarm
			for (PivotTable t : all(PivotTable.class))
				for (int r = 0; r < t.getModel().getRowCount(); r++)
					if (t.getModel().getMemberAt(r, 0) != null && "GAMMA".equals(t.getModel().getMemberAt(r, 0).getCaption())) {
						Rectangle cell = t.getGrid().getCellRect(r, 3, true);
						// A right-button press 3 px inside column 3 of GAMMA's row, with the
						// popup-trigger flag set so the grid opens its popup.
						t.getGrid().dispatchEvent(new MouseEvent(t.getGrid(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, cell.x + 3, cell.y + 3, 1, true, MouseEvent.BUTTON3));
					}
		});
		// The popup is hidden before the click so it does not stay open over the alarm dialog.
		SwingUtilities.invokeAndWait(() -> all(JPopupMenu.class).forEach(p -> find(p, JMenuItem.class).stream().filter(i -> "Set Alarm".equals(i.getText())).forEach(i -> {
			p.setVisible(false);
			i.doClick();
		})));
		SwingUtilities.invokeAndWait(() -> { // Delta > 600, Show Popup, Set
			for (AlarmDialog d : all(AlarmDialog.class)) {
				// Row 0, column 3 of the first table in the dialog holds the threshold, and it is
				// set through the model.
				find(d, JTable.class).get(0).getModel().setValueAt(600.0, 0, 3);
				// The box is clicked only when it is not already ticked, because a click on a
				// ticked box would untick it.
				find(d, JCheckBox.class).stream().filter(b -> "Show Popup".equals(b.getText()) && !b.isSelected()).forEach(JCheckBox::doClick);
				find(d, JButton.class).stream().filter(b -> "Set".equals(b.getText())).forEach(b -> SwingUtilities.invokeLater(b::doClick));
			}
		});
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> all(JOptionPane.class).forEach(p -> SwingUtilities.getWindowAncestor(p).dispose()));
		HostAdapter host = (HostAdapter) Directory.getInstance().getIaAdapter();
		// FeedChanges.resize changes contract 1003 on Real to 800 in the file feed. Passing that
		// change to the observer lets the alarm be checked again, and 800 > 600 makes it fire.
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize((FileRiskFeed) host.getRiskFeed(), "Real", 1003, 800));
		assertTrue("alarm notification", OnDemandTest.poll(() -> !all(AlarmNotificationDialog.class).isEmpty()));
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(all(AlarmNotificationDialog.class).get(0), JTable.class).get(0);
			Rectangle hedge = table.getCellRect(0, 2, true);
			// Column 2 holds the hedge cell. A width of 0 would mean the column is hidden and the
			// click could not reach it.
			assertTrue("hedge cell width " + hedge.width, hedge.width > 0);
			// A plain left click at the cell's horizontal middle, 2 px below its top.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, hedge.x + hedge.width / 2, hedge.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		// The order must offset the new size: contract 1003 at -800.0 on Real, with a null
		// account.
		assertTrue(host.getTrader().getOrders().toString(), OnDemandTest.poll(() -> host.getTrader().getOrders().stream().anyMatch(o -> o.equals("hedge 1003:-800.0 in Real for null"))));
	}

	/**
	 * Collects matches from visible windows only, so disposed or hidden dialogs are left out.
	 */
	private static <T> List<T> all(Class<T> k) {
		List<T> l = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isVisible()) l.addAll(find(w, k));
		return l;
	}
}
