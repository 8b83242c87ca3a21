/*
 * Appends Real rows for DELTA and EPSILON to a copy of the sample and starts the window on it. It
 * waits for the All size to read 961, then finds the list named RN-NotIncluded-List and waits
 * until it holds at least two entries. It selects the first entry and sends Delete as a key press
 * and release. After three seconds both names must still be listed and the All size must still
 * read 961.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The not-included positions' list on the real portfolio (a JVM of its own: its input differs from the sample). */
public class NotIncludedTest {

	/** Unpriced DELTA and EPSILON are listed as not included; Delete removes neither: the program removes positions from what-if portfolios only. */
	@Test
	public void notIncludedPositionsAreListedAndStayInTheRealPortfolio() throws Exception {
		java.nio.file.Path input = java.nio.file.Files.createTempFile("unpriced", ".csv");
		List<String> lines = new ArrayList<>(java.nio.file.Files.readAllLines(Paths.get(Main.SAMPLE)));
		// Both rows share the same account prefix and trailing columns; only the fragments for the
		// contract id, symbol and the 300 and 100 values differ.
		for (String row : new String[] { "1004,DELTA,STK,USD,,,,1,,300", "1005,EPSILON,STK,USD,,,,1,,100" })
			lines.add("Real,U100001," + row + ",,,,1,40.00,1,0,0,0,,0,0.25,0.22,Technology,Software,Applications,,,,US,,,,,");
		java.nio.file.Files.write(input, lines);
		Main.start("portfolio", input, "Real");
		assertEquals("961", LiveFeedTest.waitForSize("All", "961"));
		javax.swing.JList<?>[] list = { null };
		// Searches every half second for up to 30 seconds. The last list found with that name
		// wins, and the loop ends once the list holds two entries.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && (list[0] == null || list[0].getModel().getSize() < 2); Thread.sleep(500))
			SwingUtilities.invokeAndWait(() -> WindowCommandsTest.all(javax.swing.JList.class).stream().filter(l -> "RN-NotIncluded-List".equals(l.getName())).forEach(l -> list[0] = l));
		SwingUtilities.invokeAndWait(() -> {
			list[0].setSelectedIndex(0);
			// The key events are dispatched straight to the list on the EDT, press then release,
			// with no modifiers.
			for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
				list[0].dispatchEvent(new KeyEvent(list[0], id, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		// A fixed wait gives any removal time to happen before the list is read.
		Thread.sleep(3000);
		// Each entry's text is cut down to the name it contains, then sorted, so order and
		// surrounding text do not matter. An entry with neither name stays whole and breaks the
		// match.
		assertEquals("[DELTA, EPSILON]", String.valueOf(java.util.stream.IntStream.range(0, list[0].getModel().getSize())
				.mapToObj(i -> String.valueOf(list[0].getModel().getElementAt(i)).replaceAll(".*(DELTA|EPSILON).*", "$1")).sorted().collect(java.util.stream.Collectors.toList())));
		assertEquals("961", LiveFeedTest.waitForSize("All", "961"));
	}
}
