/*
 * Copies the sample portfolio, appends one row for ZETA, starts the Real window on the copy and
 * clicks Report > Margin Report in the frame that opened. The test thread then searches every
 * window's component tree for HTML labels that mention ZETA. It expects exactly one such label,
 * listing ZETA as the only item. The click is queued with invokeLater before any invokeAndWait
 * search, so the click is dispatched before the first search runs.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Report > Margin Report on the sample with a position without price: the note names it in a well-formed list. */
public class MarginReportNoteTest {

	@Test
	public void theNoteListsThePositionLeftOut() throws Exception {
		Path input = Files.createTempFile("zeta", ".csv");
		// The rows are copied into a mutable list so one can be appended, and the copy goes to a
		// temp file so the shared sample stays unchanged.
		List<String> rows = new ArrayList<>(Files.readAllLines(Paths.get(Main.SAMPLE), StandardCharsets.UTF_8));
		rows.add("Real,U100001,1004,ZETA,STK,USD,,,,1,,100,,,,1,50.00,1,0,0,0,,,,,Technology,Computers,Hardware,,,,US,,,,,");
		Files.write(input, rows, StandardCharsets.UTF_8);
		// Set before Main.start, ahead of anything the start runs.
		System.setProperty("risknav.debug.showmarginreport", "true");
		// Snapshot of the windows already open, so that only frames created by Main.start are
		// searched for the menu.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.start("portfolio", input, "Real");
		// Each new frame with a menu bar is searched for a menu titled Report, and every item in
		// it titled Margin Report is clicked.
		SwingUtilities.invokeLater(() -> {
			for (Window w : Window.getWindows())
				if (!before.contains(w) && w instanceof JFrame && ((JFrame) w).getJMenuBar() != null)
					for (int i = 0; i < ((JFrame) w).getJMenuBar().getMenuCount(); i++)
						if ("Report".equals(((JFrame) w).getJMenuBar().getMenu(i).getText()))
							for (Component c : ((JMenu) ((JFrame) w).getJMenuBar().getMenu(i)).getMenuComponents())
								if (c instanceof JMenuItem && "Margin Report".equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
		});
		List<String> notes = new ArrayList<>();
		// Checks twice a second for up to 60 seconds and stops at the first pass that finds any
		// note.
		for (long end = System.currentTimeMillis() + 60_000; notes.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) labels(w, notes);
			});
		}
		// Two labels found in one pass make the size 2 and fail. A list holding ZETA plus another
		// item also fails, because the closing tag would not follow ZETA's item.
		assertTrue("note: " + notes, notes.size() == 1 && notes.get(0).contains("<ul><li>ZETA</li></ul>"));
	}

	private static void labels(Component c, List<String> notes) {
		// String.valueOf turns null label text into "null", so labels without text are skipped and
		// do not throw.
		if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("<html>") && ((JLabel) c).getText().contains("ZETA")) notes.add(((JLabel) c).getText());
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) labels(child, notes);
	}
}
