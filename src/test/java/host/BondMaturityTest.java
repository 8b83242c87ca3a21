/*
 * Starts the portfolio window on the sample and, every half second for up to 90 seconds, finds the
 * showing main view again, selects its Bonds tab and reads each Maturity cell as rendered. Once
 * two cells are read it stops and expects exactly those two dates in row order.
 */
package host;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.main.MainView;

/** Bonds tab, Risk By Position: the Maturity cells show the bonds' maturities (ACME 2030-03-01, UST 2034-05-15). */
public class BondMaturityTest {

	@Test
	public void maturityCellsShowTheDate() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		MainView[] view = new MainView[1];
		List<String> cells = new ArrayList<>();
		// Ends at two cells or at timeout; the list is refilled on each pass, so only the last
		// pass counts.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && cells.size() < 2;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = ExpiryFilterTest.find(w, MainView.class);
					view[0] = v != null && v.isShowing() ? v : view[0];
				}
				JTabbedPane tabs = view[0] == null ? null : ExpiryFilterTest.find(view[0], JTabbedPane.class);
				int bonds = tabs == null ? -1 : tabs.indexOfTab("Bonds");
				if (bonds >= 0 && tabs.getSelectedIndex() != bonds) {
					tabs.setSelectedIndex(bonds);
				}
				cells.clear();
				PivotTable t = view[0] == null ? null : view[0].getTabView().getPivotTable();
				for (int c = 0; t != null && c < t.getGrid().getColumnCount(); c++) {
					for (int r = 0; "Maturity".equals(t.getGrid().getColumnName(c)) && r < t.getGrid().getRowCount(); r++) {
						// Reads the text the renderer shows after formatting, not the model value,
						// so the renderer is expected to be a JLabel.
						cells.add(((JLabel) t.getGrid().prepareRenderer(t.getGrid().getCellRenderer(r, c), r, c)).getText().trim());
					}
				}
			});
		}
		assertEquals(Arrays.asList("2030-03-01", "2034-05-15"), cells);
	}
}
