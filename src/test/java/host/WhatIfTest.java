/*
 * Starts a WhatIf portfolio and polls the first PivotTable of each visible window. It maps each
 * row's first member caption to that row's Size value until GAMMA appears. It then sends Ctrl+C
 * and Ctrl+V to GAMMA's row and Delete to IDX's row through key. After each change it waits for
 * the sizes that change should give. find returns the first PivotTable in a depth-first walk of
 * one window's components.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;

/** A new what-if portfolio starts from the real one's positions: its window's grid shows the sample's stocks; keys in its grid change them:
 * Ctrl+C, Ctrl+V on GAMMA pastes it again (500 -> 1000), Delete on IDX removes it (All 1061 -> 1059). */
public class WhatIfTest {

	@Test
	public void whatIfWindowShowsTheRealPositions() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		Map<String, Object> sizes = new LinkedHashMap<>();
		// Polls every 500 ms for up to 90 s, stopping once GAMMA has a size.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && !sizes.containsKey("GAMMA");) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					PivotTable t = w.isVisible() ? find(w) : null;
					PivotModel m = t == null ? null : t.getModel();
					for (int r = 0; m != null && r < m.getRowCount(); r++) {
						MyMember member = m.getMemberAt(r, 0);
						int size = 0;
						// Finds the Size column by its header; if none matches, the index stops at
						// the last column, so the map would then hold that column's values.
						while (size < t.getGrid().getColumnCount() - 1 && !"Size".equals(t.getGrid().getColumnName(size))) {
							size++;
						}
						// Rows with no member in column 0 are skipped; a caption seen in a later
						// window overwrites the earlier value.
						if (member != null) {
							sizes.put(member.getCaption(), t.getGrid().getValueAt(r, size));
						}
					}
				}
			});
		}
		assertTrue("rows: " + sizes, sizes.keySet().containsAll(java.util.Arrays.asList("ALPHA", "BETA", "GAMMA")));
		assertEquals("500", String.valueOf(sizes.get("GAMMA")));
		key("GAMMA", KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		key("GAMMA", KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		// Copy then paste adds GAMMA's 500 again: 500 + 500 = 1,000.
		assertEquals("1,000", LiveFeedTest.waitForSize("GAMMA", "1,000"));
		key("IDX", KeyEvent.VK_DELETE, 0);
		// Deleting IDX takes 2 off the All row's total: 1,061 - 2 = 1,059.
		assertEquals("1,059", LiveFeedTest.waitForSize("All", "1,059"));
	}

	/** Selects the row of the caption in the grid and presses the key there. */
	static void key(String caption, int key, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (PivotTable t : WindowCommandsTest.all(PivotTable.class)) {
				for (int r = 0; r < t.getModel().getRowCount(); r++) {
					MyMember m = t.getModel().getMemberAt(r, 0);
					if (m != null && caption.equals(m.getCaption())) {
						JTable grid = t.getGrid();
						// The row is selected before the key is sent. dispatchEvent hands the
						// press straight to the grid without it needing focus, and every table
						// holding the caption gets the key.
						grid.setRowSelectionInterval(r, r);
						grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
					}
				}
			}
		});
	}

	private static PivotTable find(Component c) {
		if (c instanceof PivotTable) {
			return (PivotTable) c;
		}
		// Depth-first over child components; a non-container yields no children and ends that
		// branch.
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			PivotTable t = find(k);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
