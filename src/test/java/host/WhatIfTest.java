package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;

/** A new what-if portfolio starts from the real one's positions: its window's grid shows the sample's stocks. */
public class WhatIfTest {

	@Test
	public void whatIfWindowShowsTheRealPositions() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		Map<String, Object> sizes = new LinkedHashMap<>();
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && !sizes.containsKey("GAMMA");) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					PivotTable t = w.isVisible() ? find(w) : null;
					PivotModel m = t == null ? null : t.getModel();
					for (int r = 0; m != null && r < m.getRowCount(); r++) {
						MyMember member = m.getMemberAt(r, 0);
						int size = 0;
						while (size < t.getGrid().getColumnCount() - 1 && !"Size".equals(t.getGrid().getColumnName(size))) {
							size++;
						}
						if (member != null) {
							sizes.put(member.getCaption(), t.getGrid().getValueAt(r, size));
						}
					}
				}
			});
		}
		assertTrue("rows: " + sizes, sizes.keySet().containsAll(java.util.Arrays.asList("ALPHA", "BETA", "GAMMA")));
		assertEquals("500", String.valueOf(sizes.get("GAMMA")));
	}

	private static PivotTable find(Component c) {
		if (c instanceof PivotTable) {
			return (PivotTable) c;
		}
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			PivotTable t = find(k);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
