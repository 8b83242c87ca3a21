/*
 * Starts the host on the sample portfolio and releases the Real position's details. It then fires
 * every action bound to Ctrl+Shift+A on the root pane of each showing frame, with stderr copied
 * into a buffer. Finally it checks that the bond dump header appears and that "logDebugDump"
 * appears nowhere in the captured output.
 */
package host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.riskNav.util.Messages;

/** Ctrl+Shift+A (the aggregation dump) on the Real window after the bond model dropped its aggregation (the check-risk pane's With
 * Portfolio releases the real portfolio's details): the bond dump logs its header and no NullPointerException. */
public class AggregationDumpTest {

	@Test
	public void dumpOfABondModelWithoutAggregation() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// The tee keeps output going to the console while a copy builds up in log. Autoflush makes
		// each println land in the buffer at once, so polling can see it.
		System.setErr(new PrintStream(new org.apache.commons.io.output.TeeOutputStream(err, log), true));
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		Messages.getObserver().findPosition("Real", true).getTabbed().releaseDetails();
		// Gives the release time to take effect before the dump is triggered.
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing()) {
					JRootPane pane = ((JFrame) w).getRootPane();
					// The binding could sit in either input map, so both are checked. An action
					// runs only when the keystroke maps to a name that has an action bound to it.
					for (int c : new int[] { JComponent.WHEN_IN_FOCUSED_WINDOW, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT }) {
						Object name = pane.getInputMap(c).get(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
						if (name != null && pane.getActionMap().get(name) != null) {
							pane.getActionMap().get(name).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "A"));
						}
					}
				}
			}
		});
		// Polls every 500 ms for up to 30 s for the header. The following 2 s wait lets the rest
		// of the dump, including any stack trace, reach the log.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !log.toString().contains("Bond aggregation Debug");) {
			Thread.sleep(500);
		}
		Thread.sleep(2000);
		// Restored before the assertions so later output goes back to the console alone.
		System.setErr(err);
		assertTrue(log.toString().contains("Bond aggregation Debug | Real"));
		assertFalse(log.toString(), log.toString().contains("logDebugDump"));
	}
}
