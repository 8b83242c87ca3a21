/*
 * Starts the sample "Real" and polls every 500 ms, for up to 60 s, for a showing window that holds
 * a component whose class is named PersonalityDialog. On the event thread it clicks "Hedged Equity
 * Trader" and then "OK" in that window. It then reads back the config manager: the personality
 * must be HEDGED_EQUITY, and the manager must be empty yet have a personality.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.PersonalityDialog;

/** The trader-personality chooser of the first use. */
public class PersonalityTest {

	@Test
	public void thePersonalityChosenAtFirstUseIsKeptAndNotAskedAgain() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		Window dialog = null;
		for (long end = System.currentTimeMillis() + 60_000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
			dialog = showingDialog();
		}
		assertNotNull("the chooser shows at first use", dialog);
		// dialog is reassigned in the loop, so the lambda needs this final copy.
		Window chooser = dialog;
		SwingUtilities.invokeAndWait(() -> {
			click(chooser, "Hedged Equity Trader");
			click(chooser, "OK");
		});
		assertEquals(TraderPersonality.HEDGED_EQUITY, Messages.getContext().getConfigManager().getTraderPersonality());
		assertTrue("the next window takes it without asking", Messages.getContext().getConfigManager().isEmpty()
				&& Messages.getContext().getConfigManager().hasTraderPersonality());
	}

	private static Window showingDialog() throws Exception {
		Window[] found = new Window[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				// The dialog is matched by simple class name only. If several windows match, the
				// last one wins, as found[0] is overwritten.
				if (w.isShowing() && find(w, PersonalityDialog.class.getSimpleName(), null) != null) found[0] = w;
			}
		});
		return found[0];
	}

	/**
	 * A null class name makes find match only buttons by text; a missing button yields null, and
	 * the cast then fails on doClick.
	 */
	private static void click(Container c, String text) {
		((AbstractButton) find(c, null, text)).doClick();
	}

	/** The first component of that class name, or the button of that text, under c. */
	private static Component find(Component c, String className, String text) {
		// With a class name the text is ignored; without one, text must not be null, since
		// text.equals is called on it.
		if (className != null ? c.getClass().getSimpleName().equals(className)
				: c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return c;
		}
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component f = find(child, className, text);
			if (f != null) return f;
		}
		return null;
	}
}
