package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskenv.impl.HostTrader;

/** The grid's Hedge column: ticking BETA and GAMMA shows the tool panel's Hedge button, which sends their Hedge figures
 * (-Delta: BETA -(-150 + 4 x 100 x 0.48) = -42, GAMMA -500) as one basket and clears the ticks; the grid shows one Hedge column.
 * The All row's Select All box sends the rows that show a box: ALPHA -(200 + 10 x 100 x 0.54 - 5 x 100 x -0.37) = -925, BETA, GAMMA; not IDX. */
public class HedgeColumnTest {

	@BeforeClass
	public static void start() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// Waits for GAMMA's 500 size, so the positions are loaded before any box is ticked.
		assertEquals("500", LiveFeedTest.waitForSize("GAMMA", "500"));
	}

	@Test
	public void tickedContractsGoOutAsOneBasket() throws Exception {
		assertEquals("Hedge columns", 1, (int) PlotsTest.edt(HedgeColumnTest::hedgeColumns));
		hedge(List.of("BETA", "GAMMA"), "hedge 1002:-42.0 in Real for U100001", "hedge 1003:-500.0 in Real for U100001");
	}

	@Test
	public void selectAllSendsTheBoxedRows() throws Exception {
		hedge(List.of("All"), "hedge 1001:-925.0 in Real for U100001", "hedge 1002:-42.0 in Real for U100001", "hedge 1003:-500.0 in Real for U100001");
	}

	/** Ticks the rows, clicks Hedge and checks the basket sent and the ticks cleared. */
	private static void hedge(List<String> rows, String... basket) throws Exception {
		HostTrader trader = ((HostAdapter) Directory.getInstance().getIaAdapter()).getTrader();
		// Only orders after this count are compared, so earlier tests' orders do not matter.
		int sent = trader.getOrders().size();
		// tick clicks each unticked box on every poll until all show ticked; allMatch stops at the
		// first row that does not.
		assertTrue("Hedge button", poll(() -> rows.stream().allMatch(r -> tick(r, true)) && hedgeButton() != null));
		SwingUtilities.invokeAndWait(() -> hedgeButton().doClick());
		assertTrue(trader.getOrders().toString(), poll(() -> trader.getOrders().subList(sent, trader.getOrders().size()).equals(Arrays.asList(basket))));
		// The Hedge button must disappear once the ticks clear.
		assertTrue("ticks cleared", poll(() -> rows.stream().allMatch(r -> tick(r, false)) && hedgeButton() == null));
	}

	/** Whether the row's first Hedge box shows the state; clicks it where it does not and should be ticked. */
	private static boolean tick(String caption, boolean on) {
		// Visible windows only. The first row with the caption decides.
		for (Window w : Window.getWindows())
			for (PivotTable t : w.isVisible() ? find(w, PivotTable.class) : List.<PivotTable>of())
				for (int r = 0; r < t.getModel().getRowCount(); r++)
					if (caption.equals(t.getModel().getMemberAt(r, 0).getCaption())) {
						JTable g = t.getGrid();
						int c = 0;
						while (!"Hedge".equals(g.getColumnName(c))) c++;
						boolean ticked = ((AbstractButton) g.prepareRenderer(g.getCellRenderer(r, c), r, c)).isSelected();
						if (on && !ticked) {
							Rectangle at = g.getCellRect(r, c, false);
							g.dispatchEvent(new MouseEvent(g, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, (int) at.getCenterX(), (int) at.getCenterY(), 1, false, MouseEvent.BUTTON1));
						}
						return ticked == on;
					}
		return false;
	}

	/** The shown grid's columns headed Hedge (Metrics > Value Columns > Var showed a second one). */
	private static int hedgeColumns() {
		// Counts across every window's showing tables, so a second Hedge column anywhere fails the
		// count of 1.
		int n = 0;
		for (Window w : Window.getWindows())
			for (PivotTable t : find(w, PivotTable.class))
				for (int c = 0; t.isShowing() && c < t.getGrid().getColumnCount(); c++)
					n += "Hedge".equals(t.getGrid().getColumnName(c)) ? 1 : 0;
		return n;
	}

	private static JButton hedgeButton() {
		for (Window w : Window.getWindows())
			if (w.isVisible() && BetaSettingsTest.find(w, JButton.class, "Hedge") != null) return BetaSettingsTest.find(w, JButton.class, "Hedge");
		return null;
	}
}
