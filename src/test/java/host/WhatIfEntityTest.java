/*
 * Opens the WhatIf portfolio, waits for its showing frame and runs the IB Entity dialog twice
 * through entity. The first run reads the entity the dialog shows and picks IB-CAN; the second
 * reads back what was kept. entity fires the menu item with invokeLater, so the test thread
 * returns at once and polls for the dialog. The reading, picking and OK press then happen in one
 * event-thread call.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.view.IbEntityDialog;
import com.solvirix.riskNav.view.main.MainView;

/** Options > IB Entity on a what-if window: the entity taken with OK is the one the dialog opens on again. */
public class WhatIfEntityTest {

	@Test
	public void theEntityTakenIsKept() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		JFrame[] frame = new JFrame[1];
		// The assignment inside the poll stores the first showing JFrame that holds a MainView;
		// poll repeats until it is non-null.
		assertTrue("the what-if window", poll(() -> (frame[0] = (JFrame) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JFrame && w.isShowing() && !find(w, MainView.class).isEmpty()).findFirst().orElse(null)) != null));
		// The first opening shows the default entity and takes IB-CAN with OK; the second, with no
		// pick, must open on IB-CAN.
		assertEquals("IB Default Entity", entity(frame[0], "IB-CAN"));
		assertEquals("IB-CAN", entity(frame[0], null));
	}

	/** Opens Options > IB Entity, reads the entity it opens on, picks <code>pick</code> (none: keeps it) and presses OK. */
	private static String entity(JFrame frame, String pick) throws Exception {
		// getMenu(3) is the frame's fourth menu, taken as Options; the item is found by its text.
		SwingUtilities.invokeLater(() -> item(frame.getJMenuBar().getMenu(3), "IB Entity").doClick());
		assertTrue("the IB Entity dialog", poll(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof IbEntityDialog && w.isShowing())));
		return edt(() -> {
			Window dialog = Arrays.stream(Window.getWindows()).filter(w -> w instanceof IbEntityDialog && w.isShowing()).findFirst().get();
			JComboBox<?> combo = find(dialog, JComboBox.class).get(0);
			String shown = String.valueOf(combo.getSelectedItem());
			if (pick != null)
				combo.setSelectedItem(pick);
			// OK is found by its button text; with pick null the combo stays on the shown entity,
			// so OK keeps it.
			find(dialog, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
			return shown;
		});
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
