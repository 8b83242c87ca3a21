package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** Save As answers the host and the title follows (the what-if portfolio is named after its file); a size the user sets after it still shows in the grid. */
public class SaveAsEditTest {

	@Test
	public void aSizeEditAfterSaveAsShowsInTheGrid() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		// The grid must show GAMMA's 500 before Save As, so that the later 800 is a change.
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
		File file = new File(Files.createTempDirectory("saveas").toFile(), "mine.xml");
		int[] answer = { 0 };
		// The call waits on the file chooser, so it runs later on the EDT while the test approves
		// the chooser from the poll.
		SwingUtilities.invokeLater(() -> answer[0] = Main.frame.doSaveAsPortfolio()); // the host's File > Save As
		assertTrue("the program's file chooser", OnDemandTest.poll(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				for (JFileChooser c : w.isVisible() ? PlotsTest.find(w, JFileChooser.class) : new java.util.ArrayList<JFileChooser>()) {
					c.setSelectedFile(file);
					c.approveSelection();
					return true;
				}
			return false;
		}));
		assertTrue("saved", OnDemandTest.poll(file::exists));
		// Both the answer 1 and a frame titled with the file's absolute path are required.
		assertTrue("answered 1, the title follows", OnDemandTest.poll(() -> answer[0] == 1 && java.util.Arrays.stream(java.awt.Frame.getFrames()).anyMatch(f -> file.getAbsolutePath().equals(f.getTitle()))));
		((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("WhatIf").editPositionSize(1003, 800);
		// The size set after Save As must still reach the grid.
		assertEquals("800", LiveFeedTest.waitForSize("GAMMA", "800"));
	}
}
