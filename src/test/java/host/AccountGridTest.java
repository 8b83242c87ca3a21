package host;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Portfolio Real held in two accounts (BETA and its option, 1002 and 2003, in U200002): picking Account U200002 in the filter bar
 * leaves the grid U200002's rows, as the plot: All -150 + 4 = -146 (not the whole portfolio's 561). */
public class AccountGridTest {

	@Test
	public void gridFollowsTheAccountChosen() throws Exception {
		Main.start("portfolio", VarTwoAccountsTest.input(), "Real");
		// Waits for the whole portfolio's 561 first, so that the later change can only come from
		// the pick.
		assertEquals("561", LiveFeedTest.waitForSize("All", "561"));
		// Swing components are touched only on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				// Every window is searched; a combo in any window that offers the item is
				// switched.
				pick(w, "U200002");
			}
		});
		assertEquals("-146", LiveFeedTest.waitForSize("All", "-146"));
	}

	private static void pick(Component c, String item) {
		if (c instanceof JComboBox) {
			JComboBox<?> combo = (JComboBox<?>) c;
			for (int i = 0; i < combo.getItemCount(); i++) {
				// Items are compared by their text; a null item reads as "null".
				if (item.equals(String.valueOf(combo.getItemAt(i)))) {
					// The loop has no break, so a combo with the same text twice ends on its last
					// copy.
					combo.setSelectedIndex(i);
				}
			}
		}
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			pick(k, item);
		}
	}
}
