/*
 * Drives the running host through Swing. It starts the sample's Real portfolio, finds its MainView
 * and expands ALPHA, then uses the grid's popup to open the country editor and change or reset
 * ALPHA's country. Every component access runs inside SwingUtilities.invokeAndWait, and results
 * leave the lambdas through one-element arrays. The waits are polling loops with a deadline that
 * re-read the grid or the window list every few hundred milliseconds.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.CountryEditorPanel;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;

/** Equity, Risk By Underlying: the popup's Change Country on ALPHA's stock row (1001) opens the country editor with ALPHA's
 * United States among 40 named countries; Germany and OK move ALPHA's positions (205) under Europe in Risk By Country. */
public class ChangeCountryTest {

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void changeCountryMovesTheContractToItsNewRegion() throws Exception {
		// Held in an array so that the lambdas below can read it.
		MainView[] view = { startWithAlphaExpanded() };
		PivotTable table = view[0].getTabView().getPivotTable();
		// After expansion, row 1 is the symbol ALPHA and row 2 its stock contract; the popups
		// below rely on that order.
		assertEquals(Arrays.asList("All", "ALPHA", "ALPHA", "2027-12-17", "BETA", "GAMMA", "IDX"), rows(view[0]).subList(0, 7));
		// Filled on the event thread and read after invokeAndWait returns.
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			// Opening the popup on each row in turn lets item read that row's Change Country entry
			// from the visible popup. The last popup, on row 2, is the one clicked.
			GridPopupTest.rightClick(table.getGrid(), table.getGrid().getCellRect(1, 0, false));
			enabled[0] = item("Change Country").isEnabled(); // the symbol row
			GridPopupTest.rightClick(table.getGrid(), table.getGrid().getCellRect(2, 0, false));
			enabled[1] = item("Change Country").isEnabled(); // the stock's contract row
			GridPopupTest.click("Change Country");
		});
		assertFalse(enabled[0]);
		assertTrue(enabled[1]);
		CountryEditorPanel[] editor = { editor() };
		List<String> names = new ArrayList<>();
		String[] chosen = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			DynamicListComponent list = find(editor[0], DynamicListComponent.class);
			// Captured before any change: the country shown for ALPHA by default.
			chosen[0] = String.valueOf(list.getSelectedItem());
			for (Object o : list.toArray(new Object[0])) {
				names.add(o.toString());
				if ("Germany".equals(o.toString())) {
					list.setSelectedItem((com.solvirix.riskNav.util.IssuerScope) o);
				}
			}
			// OK applies the Germany selection made in the loop and closes the editor's dialog.
			editor[0].getDialog().getOKButton().doClick();
		});
		assertEquals("United States", chosen[0]);
		assertEquals(40, names.size());
		// No entry may have an empty name; the failure message lists all the names.
		assertFalse(names.toString(), names.contains(""));
		// Switching the report regroups the grid by country; the loop below waits for the new
		// figures.
		SwingUtilities.invokeAndWait(() -> view[0].getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_BY_COUNTRY));
		List<String> regions = new ArrayList<>();
		// Polls every half second, for up to a minute, until the Europe row reads 705. If it never
		// does, the assert below shows the last reading.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !regions.contains("Europe 705");) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				regions.clear();
				PivotTable t = view[0].getTabView().getPivotTable();
				int size = -1;
				for (int c = 0; c < t.getGrid().getColumnCount(); c++) {
					// Keeps the index of the column named Size, or -1 when there is none. In that
					// case no rows are read and the poll keeps going.
					size = "Size".equals(t.getGrid().getColumnName(c)) ? c : size;
				}
				for (int r = 0; size >= 0 && r < t.getGrid().getRowCount(); r++) {
					// The rendered label gives the text as the grid formats it, not the raw model
					// value.
					Component cell = t.getGrid().prepareRenderer(t.getGrid().getCellRenderer(r, size), r, size);
					regions.add(t.getModel().getMemberAt(r, 0).getCaption() + " " + ((JLabel) cell).getText());
				}
			});
		}
		assertEquals(Arrays.asList("All Countries 561", "Americas -144", "Europe 705"), regions); // BETA -146 and IDX 2; ALPHA 205 and GAMMA 500
	}

	/** Germany and OK, then Reset To Default and OK: ALPHA's stock (1001) is back at its own country and the settings keep no country for it. */
	@Test
	public void resetToDefaultLeavesNoStoredCountry() throws Exception {
		MainView[] view = { startWithAlphaExpanded() };
		PivotTable table = view[0].getTabView().getPivotTable();
		// The first pass moves ALPHA to Germany. The second pass selects nothing and presses the
		// apply button before OK.
		for (boolean reset : new boolean[] { false, true }) {
			SwingUtilities.invokeAndWait(() -> {
				GridPopupTest.rightClick(table.getGrid(), table.getGrid().getCellRect(2, 0, false));
				GridPopupTest.click("Change Country");
			});
			CountryEditorPanel[] editor = { editor() };
			SwingUtilities.invokeAndWait(() -> {
				DynamicListComponent list = find(editor[0], DynamicListComponent.class);
				for (Object o : list.toArray(new Object[0])) {
					if (!reset && "Germany".equals(o.toString())) {
						list.setSelectedItem((com.solvirix.riskNav.util.IssuerScope) o);
					}
				}
				if (reset) {
					editor[0].getDialog().getApplyButton().doClick();
				}
				editor[0].getDialog().getOKButton().doClick();
			});
			// Gives the host time to store the change before the next pass or the final check.
			Thread.sleep(1000);
		}
		// The custom countries map must be empty after the reset, which prints as {}.
		assertEquals("{}", Messages.getHost().getSettings().getCustomCountries().toString());
	}

	/** The sample's Real portfolio, its Equity grid showing, with ALPHA's row expanded. */
	private static MainView startWithAlphaExpanded() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		MainView[] view = new MainView[1];
		// Waits up to 90 seconds for a showing MainView with at least five grid rows; rows treats
		// a view not yet found as having no rows.
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && rows(view[0]).size() < 5;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = find(w, MainView.class);
					// Keeps the previous find when a window holds no showing MainView.
					view[0] = v != null && v.isShowing() ? v : view[0];
				}
			});
		}
		PivotTable table = view[0].getTabView().getPivotTable();
		SwingUtilities.invokeAndWait(() -> {
			// Expands the ALPHA row so that its contract rows appear beneath it.
			GridPopupTest.rightClick(table.getGrid(), table.getGrid().getCellRect(1, 0, false));
			GridPopupTest.click("Expand Row");
		});
		return view[0];
	}

	/** The country editor that Change Country opens. */
	private static CountryEditorPanel editor() throws Exception {
		CountryEditorPanel[] editor = new CountryEditorPanel[1];
		// Polls for up to 30 seconds and returns null if no showing window holds an editor by
		// then.
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && editor[0] == null;) {
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					CountryEditorPanel p = w.isShowing() ? find(w, CountryEditorPanel.class) : null;
					editor[0] = p != null ? p : editor[0];
				}
			});
		}
		return editor[0];
	}

	/**
	 * Must run on the event thread. It searches only visible ReportPopupMenus and returns null
	 * when none has an item with exactly that text.
	 */
	private static AbstractButton item(String text) {
		for (Window w : Window.getWindows()) {
			ReportPopupMenu p = find(w, ReportPopupMenu.class);
			if (p != null && p.isVisible()) {
				for (MenuElement e : p.getSubElements()) {
					if (e instanceof AbstractButton && text.equals(((AbstractButton) e).getText())) {
						return (AbstractButton) e;
					}
				}
			}
		}
		return null;
	}

	private static List<String> rows(MainView v) throws Exception {
		List<String> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// A null view, as before the window is found, gives an empty list.
			PivotModel m = v == null ? null : v.getTabView().getPivotTable().getModel();
			for (int r = 0; m != null && r < m.getRowCount(); r++) {
				rows.add(m.getMemberAt(r, 0).getCaption());
			}
		});
		return rows;
	}

	/**
	 * Depth-first search of c and its descendants that returns the first component of that type,
	 * or null.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			T t = find(k, type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
