/*
 * Opens the country list once for every test, by driving the Equity grid's popup menu and the
 * country editor. After the editor appears, Germany is selected and the editor's combo popup is
 * shown. The popup's JList is kept in a static field for the tests. One test reads the list's
 * rendered texts, and the other reads the popup's footer label. close() shuts the frame after both
 * tests.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.IssuerScope;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.menu.CountryEditorPanel;

/** Equity, Risk By Underlying, Change Country on ALPHA's stock row, Germany chosen, the country list opened. */
public class CountryListTest {

	private static JList<IssuerScope> list;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void open() throws Exception {
		JFrame frame = PlotsTest.startSample();
		PivotTable table = edt(() -> find(frame, MainView.class).get(0).getTabView().getPivotTable());
		edt(() -> {
			// Row 1 is expanded first, so the row clicked next at row 2 is one of its children.
			GridPopupTest.rightClick(table.getGrid(), table.getGrid().getCellRect(1, 0, false));
			GridPopupTest.click("Expand Row");
			GridPopupTest.rightClick(table.getGrid(), table.getGrid().getCellRect(2, 0, false));
			GridPopupTest.click("Change Country");
			return null;
		});
		// editor() returns null until a showing window holds the panel.
		poll(() -> editor() != null);
		list = edt(() -> {
			DynamicListComponent<IssuerScope> c = find(editor(), DynamicListComponent.class).get(0);
			// Items are matched by their toString, so a renamed country leaves nothing selected.
			for (IssuerScope o : c.toArray(new IssuerScope[0]))
				if ("Germany".equals(o.toString()))
					c.setSelectedItem(o);
			c.showPopup();
			// Every window is searched because the popup's list can sit in a window of its own.
			// Requiring a showing list under a JPopupMenu excludes other lists.
			for (Window w : Window.getWindows())
				for (JList<?> l : find(w, JList.class))
					if (l.isShowing() && SwingUtilities.getAncestorOfClass(JPopupMenu.class, l) != null)
						return (JList<IssuerScope>) l;
			return null;
		});
	}

	/**
	 * Returns the editor panel of the first showing window that holds one, or null.
	 */
	private static CountryEditorPanel editor() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && !find(w, CountryEditorPanel.class).isEmpty())
				return find(w, CountryEditorPanel.class).get(0);
		return null;
	}

	@Test
	public void theContractsOwnCountryIsMarkedDefault() throws Exception {
		List<String> marked = edt(() -> {
			List<String> l = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++) {
				// Each item is rendered unselected and unfocused, so its text is the plain one the
				// list draws. The cast assumes the renderer returns a JLabel.
				String text = ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(i), i, false, false)).getText();
				if (text.startsWith("Germany") || text.endsWith("(Default)"))
					l.add(text);
			}
			return l;
		});
		// Only Germany, the chosen item, and the entry ending in (Default) are kept, in list
		// order.
		assertEquals("[Germany, United States (Default)]", marked.toString());
	}

	@Test
	public void theFooterCountsTheCountries() throws Exception {
		// The footer is the component at the SOUTH of the popup's BorderLayout; the cast assumes
		// that layout and a JLabel there.
		assertEquals("40 Items", edt(() -> ((JLabel) ((BorderLayout) SwingUtilities.getAncestorOfClass(JPopupMenu.class, list).getLayout())
				.getLayoutComponent(BorderLayout.SOUTH)).getText()));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
