package host;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/** Close Position on a real portfolio's row that stands for one position: GAMMA's symbol row of Risk By Underlying (its stock 1003 alone)
 * reaches the trader with that position; ALPHA's row (stock and two options) offers none; a Portfolio report row (ALPHA's put) reaches it too. */
public class RealClosePositionTest {

	@Test
	public void closePositionOnASinglePositionRow() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		MainView[] view = new MainView[1];
		List<String> rows = new ArrayList<>();
		// The first rows of a freshly started window can take long to come in, so this waits up to
		// 90 seconds for the five contract rows.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && rows.size() < 5;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = ExpiryFilterTest.find(w, MainView.class);
					// The last showing MainView is taken; one found earlier is kept while none
					// shows.
					view[0] = v != null && v.isShowing() ? v : view[0];
				}
				rows.clear();
				// With no view found yet the list stays empty.
				rows.addAll(view[0] == null ? rows : ExpiryFilterTest.contracts(view[0].getTabView().getPivotTable()));
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA", "BETA", "GAMMA", "IDX"), rows);
		PivotTable t = view[0].getTabView().getPivotTable();
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			// Row 0 is All, so rows 1 and 3 are ALPHA and GAMMA, as the list above orders them.
			enabled[0] = closePosition(t, 1).isEnabled();
			AbstractButton gamma = closePosition(t, 3);
			enabled[1] = gamma.isEnabled();
			gamma.doClick();
		});
		assertEquals("ALPHA, GAMMA", "[false, true]", Arrays.toString(enabled));
		List<String> orders = ((HostAdapter) Directory.getInstance().getIaAdapter()).getTrader().getOrders();
		// The click should have appended one order, so only the newest entry is checked.
		assertEquals("trade 1003 of Real for null", orders.get(orders.size() - 1));
		// the Portfolio report: one row a position, none with a contract member (ALPHA's put, -5 P 170, is the third)
		SwingUtilities.invokeAndWait(() -> view[0].getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.PORTFOLIO));
		int[] count = { 0 };
		// Seven rows means the Portfolio report has replaced the previous one.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && count[0] != 7; Thread.sleep(500)) {
			SwingUtilities.invokeAndWait(() -> count[0] = view[0].getTabView().getPivotTable().getModel().getRowCount());
		}
		// Row 2, the third row, is ALPHA's put.
		SwingUtilities.invokeAndWait(() -> closePosition(view[0].getTabView().getPivotTable(), 2).doClick());
		orders = ((HostAdapter) Directory.getInstance().getIaAdapter()).getTrader().getOrders();
		assertEquals("trade 2002 of Real for null", orders.get(orders.size() - 1));
	}

	/** The Close Position item of the popup on the row. */
	private static AbstractButton closePosition(PivotTable t, int row) {
		// The row is selected before the right press so the popup works on it. The press lands in
		// the centre of its first cell.
		java.awt.Rectangle at = t.getGrid().getCellRect(row, 0, false);
		t.getGrid().setRowSelectionInterval(row, row);
		t.getGrid().dispatchEvent(new MouseEvent(t.getGrid(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				(int) at.getCenterX(), (int) at.getCenterY(), 1, true, MouseEvent.BUTTON3));
		AbstractButton item = null;
		for (Window w : Window.getWindows()) {
			ReportPopupMenu p = ExpiryFilterTest.find(w, ReportPopupMenu.class);
			for (MenuElement e : p != null && p.isVisible() ? p.getSubElements() : new MenuElement[0]) {
				// This is null when no visible popup has a Close Position item.
				item = e instanceof AbstractButton && "Close Position".equals(((AbstractButton) e).getText()) ? (AbstractButton) e : item;
			}
		}
		return item;
	}
}
