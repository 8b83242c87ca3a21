/*
 * Starts the host on the sample's Real portfolio and polls on the event thread until a showing
 * MainView is found, switched to the Risk Matrix, and its grid holds ALPHA's 10 % row. It then
 * right-clicks that row's last cell and checks the popup that opens for an enabled "Apply Scenario
 * To" item. One-element arrays carry the view, the row index and the result out of the
 * invokeAndWait lambdas, which may only capture effectively final locals.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;

/** The grid popup on a Risk Matrix cell of the real portfolio (ALPHA's 10 % row): Apply Scenario To is enabled. */
public class RiskMatrixPopupTest {

	@Test
	public void applyScenarioToIsEnabledOnAMatrixCell() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		MainView[] view = new MainView[1];
		int[] row = { -1 };
		// Ends after 120 seconds or once the row is found; the sleep comes first, so each pass
		// gives the grid half a second to fill.
		for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end && row[0] < 0;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = ExpiryFilterTest.find(w, MainView.class);
					// Only the first showing view is kept, so the report is selected once and
					// later passes just read its grid.
					if (view[0] == null && v != null && v.isShowing()) {
						view[0] = v;
						v.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_MATRIX);
					}
				}
				TableModel m = view[0] == null ? null : view[0].getTabView().getPivotTable().getModel();
				for (int r = 0; m != null && m.getColumnCount() > 2 && r < m.getRowCount(); r++) {
					// Column 0 must name ALPHA and column 1 must hold 10 with no other digits and
					// no minus sign before it: "10 %" matches, while "-10 %" and "100 %" do not; a
					// later matching row overwrites an earlier one.
					if (String.valueOf(m.getValueAt(r, 0)).contains("ALPHA") && String.valueOf(m.getValueAt(r, 1)).matches("\\D*(?<!-)10\\D*")) row[0] = r;
				}
			});
		}
		assertTrue("ALPHA 10 % row", row[0] >= 0);
		boolean[] enabled = { false };
		SwingUtilities.invokeAndWait(() -> {
			PivotTable t = view[0].getTabView().getPivotTable();
			// The click point is the centre of the row's last cell, in the grid's own coordinates
			// as MouseEvent expects.
			Rectangle at = t.getGrid().getCellRect(row[0], t.getModel().getColumnCount() - 1, false);
			t.getGrid().setRowSelectionInterval(row[0], row[0]);
			// A right-button press with popupTrigger true goes straight to the grid, and the popup
			// is looked for in this same event-thread task right after it.
			t.getGrid().dispatchEvent(new MouseEvent(t.getGrid(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					(int) at.getCenterX(), (int) at.getCenterY(), 1, true, MouseEvent.BUTTON3));
			for (Window w : Window.getWindows()) {
				ReportPopupMenu p = ExpiryFilterTest.find(w, ReportPopupMenu.class);
				// A window with no visible ReportPopupMenu gives an empty array, so only items of
				// an open popup are checked.
				for (MenuElement e : p != null && p.isVisible() ? p.getSubElements() : new MenuElement[0]) {
					// OR-ing keeps the flag true once any enabled "Apply Scenario To" item has
					// been seen.
					enabled[0] |= e instanceof AbstractButton && "Apply Scenario To".equals(((AbstractButton) e).getText()) && ((AbstractButton) e).isEnabled();
				}
			}
		});
		assertTrue("Apply Scenario To enabled", enabled[0]);
	}
}
