/*
 * Each test starts a portfolio through Main and drives one host command on its window: a
 * drill-down on EUR.USD, Ctrl+C in the grid, the logging set up at start, and the new-position row
 * of a what-if portfolio. After each test every window is disposed and the in-memory database is
 * shut down, so the next start in the same JVM begins afresh. all and allIn gather the components
 * of a class from every visible window or from one root, through the recursive collect.
 */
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
		// A fixed 8 s pause gives the window time to load before the drill-down.
		Thread.sleep(8000);
		Main.frame.drillDown(5001); // EUR.USD
		String[] tab = { null };
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !"Forex".equals(tab[0]);) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				MainView view = all(MainView.class).get(0);
				// The title of the selected tab is read on the event thread; the loop ends when it
				// reads Forex or after 30 s.
				tab[0] = view.getTitleAt(view.getSelectedIndex());
			});
		}
		assertEquals("Forex", tab[0]);
	}

	@Test
	public void ctrlCInTheGridCopiesTheSelectedRowsContract() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// copiedContracts is private to HostAdapter, so it is read by reflection. The loop resends
		// Ctrl+C on GAMMA's row every 500 ms, for up to 30 s, until the field holds the conid
		// "1003".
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
						// The press carries both the key code VK_C and the character 'c', with
						// Ctrl held.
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
		// The mondrian logger must resolve to WARN, and the root logger must hold an appender
		// named RiskEnv of the host's type.
		assertEquals(org.apache.log4j.Level.WARN, org.apache.log4j.Logger.getLogger("mondrian").getEffectiveLevel());
		assertTrue(org.apache.log4j.Logger.getRootLogger().getAppender("RiskEnv") instanceof RiskEnvLoggerAppender);
	}

	/** On a what-if portfolio the new-position row below the grid adds the typed contract at the size the user gives the host's selector (GAMMA 500 + 40). */
	@Test
	public void newPositionRowAddsTheTypedContract() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "WhatIf");
		Thread.sleep(8000);
		// invokeLater lets the test thread go on to the dialog loop while the event thread types
		// GAMMA into the insert table's first cell.
		SwingUtilities.invokeLater(() -> {
			for (JTable t : all(JTable.class)) {
				if ("RN-PositionInsertTable".equals(t.getName())) t.setValueAt("GAMMA", 0, 0);
			}
		});
		// Two rounds, 2 s apart, each click OK on every open JOptionPane; a pane whose message
		// starts with "Size" first gets 40 in its text field.
		for (int dialog = 0; dialog < 2; dialog++) { // the selector's contract, then the size the user gives
			Thread.sleep(2000);
			SwingUtilities.invokeAndWait(() -> {
				for (javax.swing.JOptionPane pane : all(javax.swing.JOptionPane.class)) {
					if (String.valueOf(pane.getMessage()).startsWith("Size")) allIn(javax.swing.JTextField.class, pane).get(0).setText("40");
					for (javax.swing.JButton b : allIn(javax.swing.JButton.class, pane)) {
						if ("OK".equals(b.getText())) b.doClick();
					}
				}
			});
		}
		Thread.sleep(2000);
		// GAMMA is conid 1003: 500 + 40 = 540.
		assertEquals(540, ((HostAdapter) Directory.getInstance().getIaAdapter()).getPortfolio("WhatIf").getPositionSize(1003), 1e-9);
	}

	/** Closes the windows and the program's in-memory database, so that a later start in this JVM begins afresh. */
	@After
	public void closeThePortfolio() throws Exception {
		closeAll();
	}

	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		// Running SHUTDOWN on the in-memory database named risk closes it, so the next start
		// creates it anew.
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
	}

	/**
	 * Only visible windows are searched; collect adds the root and its descendants in depth-first
	 * order.
	 */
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
