package host;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.Test;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.util.Messages;

import riskenv.risknav.FrameDefinition;

/** A custom beta saved in the host's custom beta editor shows in the portfolio window's BetaPerContract without Refresh. */
public class LiveBetaTest {

	/** A custom beta saved before the window has a Beta Reference shows once IDX is chosen; one saved with IDX chosen shows at once. */
	@Test
	public void savedCustomBetaShowsInTheGrid() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// Baseline before any custom beta is saved.
		assertEquals("1.00", LiveFeedTest.waitForCell("ALPHA", "BetaPerContract", "1.00"));
		// Holder for the editor content, so the combo search below stays inside the editor and not
		// in the portfolio window.
		Component[] editor = { null };
		SwingUtilities.invokeAndWait(() -> {
			FrameDefinition definition = nav.getCustomBetaEditor();
			JFrame frame = new JFrame(definition.getTitle());
			frame.getContentPane().add(editor[0] = definition.getContent());
			frame.pack();
			frame.setVisible(true);
		});
		// the editor's Add New Reference Contract item opens on a click on its toggle
		until(c -> c.getClass().getSimpleName().equals("AccordionToggleLabel") && c.isShowing(),
				c -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		until(c -> c instanceof JComboBox && c.isShowing() && SwingUtilities.isDescendingFrom(c, editor[0]), c -> {
			JComboBox<?> box = (JComboBox<?>) c;
			for (int i = 0; i < box.getItemCount(); i++) {
				if ("IDX Index".equals(String.valueOf(box.getItemAt(i)))) box.setSelectedIndex(i);
			}
			// setSelectedIndex opens no popup, so the popup listeners are told of a closing popup
			// by hand, as a user's pick would trigger.
			for (PopupMenuListener l : box.getPopupMenuListeners()) l.popupMenuWillBecomeInvisible(new PopupMenuEvent(box));
		});
		// Saved before the window has a Beta Reference: the grid is expected to stay at 1.00 until
		// IDX is applied below.
		saveBeta("1001,1.5");
		SwingUtilities.invokeAndWait(() -> {
			for (Portfolio session : Messages.getSession().getSessions()) {
				// what the reference contract dialog's OK applies: IDX Index
				if ("Real".equals(session.getName())) session.getSubscriptionController().applyReferenceContract(new ContractID(3000));
			}
		});
		assertEquals("1.50", LiveFeedTest.waitForCell("ALPHA", "BetaPerContract", "1.50"));
		// With IDX already applied, this save must show without any further step.
		saveBeta("1001,1.2");
		assertEquals("1.20", LiveFeedTest.waitForCell("ALPHA", "BetaPerContract", "1.20"));
	}

	/** Imports the beta (a conid,beta line) into the editor's reference contract and applies it. */
	private static void saveBeta(String line) throws Exception {
		// A one-line conid,beta file in a fresh temp file.
		Path csv = Files.write(Files.createTempFile("betas", ".csv"), Arrays.asList(line));
		// The click is queued rather than run inside until's invokeAndWait. If the chooser it
		// opens is modal, that call would otherwise block and the next until could not find it.
		until(c -> "RN-ManualBetaEditor-Import".equals(c.getName()) && c.isShowing(),
				c -> SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))));
		until(c -> c instanceof JFileChooser && c.isShowing(), c -> {
			((JFileChooser) c).setSelectedFile(csv.toFile());
			((JFileChooser) c).approveSelection();
		});
		until(c -> "RN-ManualBetaEditor-Apply".equals(c.getName()) && c.isShowing(), c -> ((JButton) c).doClick());
	}

	/** Once a component that p accepts shows (60 s at most), runs a on it on the EDT. */
	private static void until(Predicate<Component> p, Consumer<Component> a) throws Exception {
		Component[] found = { null };
		// The sleep sits in the update part, so the first search runs at once.
		for (long end = System.currentTimeMillis() + 60_000; found[0] == null && System.currentTimeMillis() < end; Thread.sleep(500)) {
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (found[0] == null) found[0] = find(w, p);
				}
			});
		}
		// After 60 s with no match, a receives null.
		SwingUtilities.invokeAndWait(() -> a.accept(found[0]));
	}

	/**
	 * Depth-first search; returns the first match, with c itself tested before its children.
	 */
	private static Component find(Component c, Predicate<Component> p) {
		if (p.test(c)) return c;
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component f = find(k, p);
			if (f != null) return f;
		}
		return null;
	}
}
