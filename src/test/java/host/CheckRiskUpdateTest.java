package host;

import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;

import org.junit.Test;

import com.solvirix.riskNav.TpsContentPane;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.util.Messages;

/** Update of the check-risk pane checks the order's risk again, each time it is clicked: its portfolio refreshes and the plots ask their scans anew. */
public class CheckRiskUpdateTest {

	@Test
	public void updateChecksTheOrderAgain() throws Exception {
		Main.start("tps", Paths.get(Main.SAMPLE), "Order");
		Thread.sleep(10000);
		TpsContentPane pane = PlotsTest.edt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (TpsContentPane p : PlotsTest.find(w, TpsContentPane.class))
					return p;
			return null;
		});
		AtomicBoolean refreshed = new AtomicBoolean();
		// compareAndSet only turns the flag from false to true. A later event without
		// SHOULD_REFRESH therefore cannot clear a refresh already seen.
		pane.getQuickDatabase().addListener((portfolio, events) -> refreshed.compareAndSet(false, events.contains(PoEvent.SHOULD_REFRESH)));
		for (int click = 1; click <= 2; click++) { // the button stays enabled: a second Update checks again
			// Cleared before each click, so the second click has to bring a refresh of its own.
			refreshed.set(false);
			PlotsTest.edt(() -> {
				for (AbstractButton b : PlotsTest.find(pane, AbstractButton.class))
					if (Messages.localize("Update").equals(b.getText()))
						b.doClick();
				return null;
			});
			assertTrue("the order's portfolio refreshed after click " + click, OnDemandTest.poll(refreshed::get));
		}
	}
}
