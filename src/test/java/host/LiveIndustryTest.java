/*
 * Checks that an industry change made in the industry editor reaches the Risk By Industry grid.
 * After the host starts, every shown combo box that lists Risk By Industry is switched to it, and
 * the test waits for an Industrials row. In the editor's content, which is searched without being
 * put in a window, the table whose model is an IndustryTableModel gives GAMMA the sector Energy.
 * The editor's Refresh Report item is then clicked, and the test waits for an Energy row in any
 * shown grid.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.model.IndustryTableModel;

import riskenv.risknav.FrameDefinition;

/** An industry set in the industry editor shows in the window's Risk By Industry grid once the editor's Refresh Report is chosen. */
public class LiveIndustryTest {

	@Test
	public void industryChangeShowsInRiskByIndustry() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		SwingUtilities.invokeAndWait(() -> {
			// Every shown combo box that lists the item is switched, not only the report selector.
			for (JComboBox<?> c : all(JComboBox.class)) {
				for (int i = 0; i < c.getItemCount(); i++) {
					if ("Risk By Industry".equals(String.valueOf(c.getItemAt(i)))) {
						c.setSelectedIndex(i);
					}
				}
			}
		});
		assertTrue(waitForRow("Industrials"));
		FrameDefinition editor = nav.getIndustryEditor();
		SwingUtilities.invokeAndWait(() -> {
			// If no such table is found, model stays null and the loop below throws, which fails
			// the test.
			IndustryTableModel model = null;
			for (Component c : components(editor.getContent())) {
				if (c instanceof javax.swing.JTable && ((javax.swing.JTable) c).getModel() instanceof IndustryTableModel) {
					model = (IndustryTableModel) ((javax.swing.JTable) c).getModel();
				}
			}
			for (int r = 0; r < model.getRowCount(); r++) {
				// Column 0 holds the underlying's name and is compared by its string value.
				if ("GAMMA".equals(String.valueOf(model.getValueAt(r, 0)))) {
					model.setValueAt("Energy", r, IndustryTableModel.COL_SECTOR);
				}
			}
			// Each menu the editor gives is cast to JMenu, and its items are searched by their
			// text.
			for (JComponent m : editor.getMenus()) {
				for (Component i : ((JMenu) m).getMenuComponents()) {
					if (i instanceof JMenuItem && "Refresh Report".equals(((JMenuItem) i).getText())) {
						((JMenuItem) i).doClick();
					}
				}
			}
		});
		assertTrue(waitForRow("Energy"));
	}

	/** Whether a row of a grid shows the caption (within 60 s). */
	private static boolean waitForRow(String caption) throws Exception {
		// Kept in an array so the lambda can set it; the |= keeps it true once any row has
		// matched.
		boolean[] found = { false };
		// Sleeps before each check, and stops on the first match or after 60 s.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !found[0];) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (PivotTable t : all(PivotTable.class)) {
					PivotModel m = t.getModel();
					for (int r = 0; r < m.getRowCount(); r++) {
						MyMember member = m.getMemberAt(r, 0);
						found[0] |= member != null && caption.equals(member.getCaption());
					}
				}
			});
		}
		return found[0];
	}

	/**
	 * Components of windows that are not visible are skipped.
	 */
	private static <T> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			for (Component c : w.isVisible() ? components(w) : new ArrayList<Component>()) {
				if (type.isInstance(c)) {
					found.add(type.cast(c));
				}
			}
		}
		return found;
	}

	/**
	 * Pre-order: c first, then each child's whole subtree.
	 */
	private static List<Component> components(Component c) {
		List<Component> list = new ArrayList<>();
		list.add(c);
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			list.addAll(components(k));
		}
		return list;
	}
}
