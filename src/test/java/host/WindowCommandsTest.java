package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.driver.RiskEnvLoggerAppender;
import com.solvirix.riskNav.view.main.MainView;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** The host's commands on the portfolio window (PortfolioAnalysisFrameIf). */
public class WindowCommandsTest {

	@Test
	public void drillDownOnTheForexContractSelectsTheForexTab() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		Thread.sleep(8000);
		Main.frame.drillDown(5001); // EUR.USD
		String[] tab = { null };
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !"Forex".equals(tab[0]);) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				MainView view = all(MainView.class).get(0);
				tab[0] = view.getTitleAt(view.getSelectedIndex());
			});
		}
		assertEquals("Forex", tab[0]);
	}

	@Test
	public void ctrlCInTheGridCopiesTheSelectedRowsContract() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		Field copied = HostAdapter.class.getDeclaredField("copiedContracts");
		copied.setAccessible(true);
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
				&& !"1003".equals(copied.get(Directory.getInstance().getIaAdapter())); Thread.sleep(500))
		SwingUtilities.invokeAndWait(() -> {
			for (PivotTable t : all(PivotTable.class)) {
				for (int r = 0; r < t.getModel().getRowCount(); r++) {
					MyMember m = t.getModel().getMemberAt(r, 0);
					if (m != null && "GAMMA".equals(m.getCaption())) {
						JTable grid = t.getGrid();
						grid.setRowSelectionInterval(r, r);
						grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
								InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
					}
				}
			}
		});
		assertEquals("1003", copied.get(Directory.getInstance().getIaAdapter()));
	}

	/** The plug-in's start configures its logging: a warning reaches the host's log, not log4j's "No appenders". */
	@Test
	public void startConfiguresLoggingToTheHostsLog() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		assertEquals(org.apache.log4j.Level.WARN, org.apache.log4j.Logger.getLogger("mondrian").getEffectiveLevel());
		assertTrue(org.apache.log4j.Logger.getRootLogger().getAppender("RiskEnv") instanceof RiskEnvLoggerAppender);
	}

	/** On a what-if portfolio the new-position row below the grid adds the typed contract at the host's order size (GAMMA 500 + 100). */
	@Test
	public void newPositionRowAddsTheTypedContract() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		Thread.sleep(8000);
		SwingUtilities.invokeLater(() -> {
			for (JTable t : all(JTable.class)) {
				if ("RN-PositionInsertTable".equals(t.getName())) t.setValueAt("GAMMA", 0, 0);
			}
		});
		Thread.sleep(2000);
		SwingUtilities.invokeAndWait(() -> {
			for (javax.swing.JOptionPane pane : all(javax.swing.JOptionPane.class)) {
				for (javax.swing.JButton b : allIn(javax.swing.JButton.class, pane)) {
					if ("OK".equals(b.getText())) b.doClick();
				}
			}
		});
		Thread.sleep(2000);
		assertEquals(600, ((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("WhatIf").getPositionSize(1003), 1e-9);
	}

	/** On a what-if portfolio, keys in the grid: Ctrl+C, Ctrl+V on GAMMA pastes it again (500 -> 1000), Delete on IDX removes it (All 1061 -> 1059). */
	@Test
	public void pasteAndDeleteInTheWhatIfGridChangeItsRows() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		assertEquals("561", LiveFeedTest.waitForSize("All", "561"));
		key("GAMMA", KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		key("GAMMA", KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertEquals("1,000", LiveFeedTest.waitForSize("GAMMA", "1,000"));
		key("IDX", KeyEvent.VK_DELETE, 0);
		assertEquals("1,059", LiveFeedTest.waitForSize("All", "1,059"));
	}

	/** Selects the row of the caption in the grid and presses the key there. */
	private static void key(String caption, int key, int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (PivotTable t : all(PivotTable.class)) {
				for (int r = 0; r < t.getModel().getRowCount(); r++) {
					MyMember m = t.getModel().getMemberAt(r, 0);
					if (m != null && caption.equals(m.getCaption())) {
						JTable grid = t.getGrid();
						grid.setRowSelectionInterval(r, r);
						grid.dispatchEvent(new KeyEvent(grid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
					}
				}
			}
		});
	}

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
			SwingUtilities.invokeAndWait(() -> all(javax.swing.JList.class).stream().filter(l -> "RN-NotIncluded-List".equals(l.getName())).forEach(l -> list[0] = l));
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
		SwingUtilities.invokeAndWait(() -> all(javax.swing.JMenuItem.class).stream()
				.filter(i -> "Remove All Not Included Positions".equals(i.getText())).forEach(javax.swing.JMenuItem::doClick));
		assertEquals("561", LiveFeedTest.waitForSize("All", "561"));
	}

	/** Closes the windows and the program's in-memory database, so that a later start in this JVM begins afresh. */
	@After
	public void closeThePortfolio() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
	}

	static <T> List<T> all(Class<T> k) {
		List<T> l = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isVisible()) {
				collect(w, k, l);
			}
		}
		return l;
	}

	private static <T> List<T> allIn(Class<T> k, Component root) {
		List<T> l = new ArrayList<>();
		collect(root, k, l);
		return l;
	}

	private static <T> void collect(Component c, Class<T> k, List<T> l) {
		if (k.isInstance(c)) {
			l.add(k.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, k, l);
			}
		}
	}
}
