/*
 * Starts the host on the Real portfolio, finds the Custom Scenario item anywhere in the visible
 * frames' menus and clicks it. The Real session's volatility tabs are then checked for a Regular
 * scenario portfolio, its name and suffix. The in-memory HSQLDB database is polled for EQUITYRISK
 * rows joined to that portfolio's name until ALPHA, BETA and GAMMA appear. After each test every
 * window is disposed and the database shut down.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.util.Messages;

/** Options > Custom Scenario on the sample's portfolio window: the equity tab's scenario gets its portfolio, and its positions. */
public class ScenarioTest {

	@Test
	public void customScenarioCreatesTheEquityTabsScenarioPortfolio() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// A fixed five seconds for the windows and menus to be built before they are searched.
		Thread.sleep(5000);
		JMenuItem[] item = { null };
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isVisible() && w instanceof JFrame && ((JFrame) w).getJMenuBar() != null) {
					// Every component of the bar is cast to JMenu; find then recurses into
					// submenus.
					for (Component m : ((JFrame) w).getJMenuBar().getComponents()) {
						find((JMenu) m, item);
					}
				}
			}
		});
		assertNotNull("Custom Scenario in the window's menus", item[0]);
		SwingUtilities.invokeAndWait(item[0]::doClick);
		Thread.sleep(1000);
		Portfolio scenario = null;
		// Each tab holding a Regular portfolio must name it after the tab's key plus "Real"; the
		// last such tab's portfolio is the one checked below.
		for (OsaPortfolio tab : Messages.getObserver().getSessionByName("Real").getCategoryTabs().getVolatilityTabs()) {
			if (tab.getOsaPortfolio(OsaType.Regular) != null) {
				scenario = tab.getOsaPortfolio(OsaType.Regular);
				assertEquals(tab.getOsaKey(OsaType.Regular) + "Real", scenario.getName());
			}
		}
		assertNotNull("a scenario portfolio", scenario);
		// E.g. a name of the form prefix...@@Equity%Real passes, with the prefix taken from
		// OsaType.Regular.
		assertTrue(scenario.getName(), scenario.getName().startsWith(OsaType.Regular.getPrefix()) && scenario.getName().endsWith("@@Equity%Real"));
		assertEquals("Real", scenario.getSuffix());
		Set<String> symbols = new HashSet<>(); // the feed delivers the real portfolio's positions under the scenario's name
		// Every 500 ms for up to 30 seconds, stopping once GAMMA is seen; the assert after it
		// needs all three symbols.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !symbols.contains("GAMMA"); Thread.sleep(500)) {
			// A mem: URL with the same database name reaches the program's database within this
			// JVM; a new connection is opened and closed on each pass.
			try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "");
					PreparedStatement q = c.prepareStatement("SELECT r.SYMBOL FROM EQUITYRISK r JOIN PORTFOLIO p ON r.PFID = p.ID WHERE p.PORTFOLIO = ?")) {
				q.setString(1, scenario.getName());
				for (ResultSet rs = q.executeQuery(); rs.next();) symbols.add(rs.getString(1));
			}
		}
		assertTrue("the scenario's stocks: " + symbols, symbols.containsAll(Arrays.asList("ALPHA", "BETA", "GAMMA")));
	}

	/**
	 * Depth-first over submenus; a later match overwrites found[0], so the last Custom Scenario
	 * item in menu order is kept.
	 */
	private static void find(JMenu menu, JMenuItem[] found) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				find((JMenu) c, found);
			} else if (c instanceof JMenuItem && "Custom Scenario".equals(((JMenuItem) c).getText())) {
				found[0] = (JMenuItem) c;
			}
		}
	}

	/** Closes the windows and the program's in-memory database. */
	@After
	public void closeThePortfolio() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		// SHUTDOWN closes the in-memory database and drops its data, so the next test starts on an
		// empty one.
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:risk", "sa", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
	}
}
