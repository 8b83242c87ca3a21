package host;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The not-included positions' list on the real portfolio (a JVM of its own: its input differs from the sample). */
public class NotIncludedTest {

	/** Unpriced DELTA and EPSILON are not included: Delete on the list removes the selected DELTA only (no other row), the popup's Remove All the rest. */
	@Test
	public void notIncludedPositionsLeaveTheRealPortfolioByDeleteAndByThePopup() throws Exception {
		java.nio.file.Path input = java.nio.file.Files.createTempFile("unpriced", ".csv");
		List<String> lines = new ArrayList<>(java.nio.file.Files.readAllLines(Paths.get(Main.SAMPLE)));
		for (String row : new String[] { "1004,DELTA,STK,USD,,,,1,,300", "1005,EPSILON,STK,USD,,,,1,,100" })
			lines.add("Real,U100001," + row + ",,,,1,40.00,1,0,0,0,,0,0.25,0.22,Technology,Software,Applications,,,,US,,,,,");
		java.nio.file.Files.write(input, lines);
		Main.start("portfolio", input, "Real");
		assertEquals("961", LiveFeedTest.waitForSize("All", "961"));
		javax.swing.JList<?>[] list = { null };
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && (list[0] == null || list[0].getModel().getSize() < 2); Thread.sleep(500))
			SwingUtilities.invokeAndWait(() -> WindowCommandsTest.all(javax.swing.JList.class).stream().filter(l -> "RN-NotIncluded-List".equals(l.getName())).forEach(l -> list[0] = l));
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < list[0].getModel().getSize(); i++)
				if (String.valueOf(list[0].getModel().getElementAt(i)).contains("DELTA")) list[0].setSelectedIndex(i);
			for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
				list[0].dispatchEvent(new KeyEvent(list[0], id, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals("661", LiveFeedTest.waitForSize("All", "661"));
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
		SwingUtilities.invokeAndWait(() -> list[0].dispatchEvent(new java.awt.event.MouseEvent(list[0], java.awt.event.MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3)));
		SwingUtilities.invokeAndWait(() -> WindowCommandsTest.all(javax.swing.JMenuItem.class).stream()
				.filter(i -> "Remove All Not Included Positions".equals(i.getText())).forEach(javax.swing.JMenuItem::doClick));
		assertEquals("561", LiveFeedTest.waitForSize("All", "561"));
	}
}
