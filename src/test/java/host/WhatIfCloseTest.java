/*
 * Drives the sample's what-if window through an edit and then a close request, checking that the
 * Save Changes prompt decides whether the frame survives. editedWhatIf starts the application,
 * copies and pastes GAMMA's size so it doubles, and waits for the title to gain " *". click finds
 * a visible dialog by its title and presses the button with the given text. Each test sends
 * WINDOW_CLOSING, answers the prompt, and reads frame.isDisplayable to tell whether the frame was
 * disposed.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A grid edit marks the what-if window's title (GAMMA pasted again, 500 -> 1,000); closing it then asks Save Changes: Cancel keeps the
 * window, No closes it. */
public class WhatIfCloseTest {

	@Test
	public void editedWhatIfWindowAsksBeforeClosing() throws Exception {
		Frame frame = editedWhatIf();
		// Cancel runs first because it must leave the frame displayable, so that the No pass still
		// has an edited window to close.
		for (String answer : new String[] { "Cancel", "No" }) {
			// invokeLater rather than a direct dispatch, because the closing handler opens a modal
			// prompt that would otherwise block this thread before it could click.
			SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))); // the user closes it
			assertTrue("Save Changes asked", OnDemandTest.poll(() -> click("Save Changes", answer)));
			// Gives the answer time to dispose or keep the frame before it is checked.
			Thread.sleep(2000);
			// The frame should stay displayable only for Cancel; the answer is the failure
			// message.
			assertEquals(answer, "Cancel".equals(answer), frame.isDisplayable());
		}
	}

	/** Yes, but the save fails (its folder is gone): the window stays open, the edit is not lost. */
	@Test
	public void aFailedSaveKeepsTheWindowOpen() throws Exception {
		Frame frame = editedWhatIf();
		// The folder "gone" is never created inside the fresh temp folder, so writing mine.xml
		// there fails.
		File file = new File(new File(Files.createTempDirectory("nosave").toFile(), "gone"), "mine.xml");
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertTrue("Save Changes: Yes", OnDemandTest.poll(() -> click("Save Changes", "Yes")));
		assertTrue("the file chooser", OnDemandTest.poll(() -> {
			for (Window w : Window.getWindows())
				for (JFileChooser c : w.isVisible() ? PlotsTest.find(w, JFileChooser.class) : new java.util.ArrayList<JFileChooser>()) {
					c.setSelectedFile(file);
					c.approveSelection();
					return true;
				}
			return false;
		}));
		assertTrue("the failed save is told", OnDemandTest.poll(() -> click("Save Failed", "OK")));
		Thread.sleep(2000);
		assertTrue("the window stays open", frame.isDisplayable());
	}

	/** The sample's what-if window with GAMMA pasted again (500 -> 1,000), its title marked. */
	private static Frame editedWhatIf() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
		WhatIfTest.key("GAMMA", KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		WhatIfTest.key("GAMMA", KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals("1,000", LiveFeedTest.waitForSize("GAMMA", "1,000"));
		// The first frame whose title starts with WhatIf; get() throws if there is none.
		Frame frame = java.util.Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().startsWith("WhatIf")).findFirst().get();
		assertTrue("title marked: " + frame.getTitle(), OnDemandTest.poll(() -> "WhatIf *".equals(frame.getTitle())));
		return frame;
	}

	/**
	 * Returns true once it has pressed a button labelled text in a visible Dialog titled title,
	 * and false while no such dialog is showing.
	 */
	private static boolean click(String title, String text) {
		for (Window w : Window.getWindows())
			for (JButton b : w.isVisible() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()) ? PlotsTest.find(w, JButton.class) : new java.util.ArrayList<JButton>())
				if (text.equals(b.getText())) {
					b.doClick();
					return true;
				}
		return false;
	}
}
