package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.main.MainView;

/** The Expiry combo on Risk By Underlying (a report whose rows take the expiry): enabled, and 2027-12-17 leaves ALPHA's two options of that
 * expiry (10 C 190 and -5 P 170: size 5, PnL Conv 2,200 + 600). */
public class ExpiryFilterTest {

	@Test
	public void expiryFiltersRiskByUnderlying() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		MainView[] view = new MainView[1];
		List<String> rows = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end && rows.size() < 5;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					MainView v = find(w, MainView.class);
					view[0] = v != null && v.isShowing() ? v : view[0];
				}
				rows.clear();
				rows.addAll(view[0] == null ? rows : contracts(view[0].getTabView().getPivotTable()));
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA", "BETA", "GAMMA", "IDX"), rows);
		JComboBox<?> expiry = view[0].getTabView().getFilterBar().getExpiryWrapper().getExpiryCombo();
		assertTrue("Expiry enabled on Risk By Underlying", expiry.isEnabled());
		SwingUtilities.invokeAndWait(() -> expiry.setSelectedItem("2027-12-17"));
		List<Object> sizes = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !rows.equals(Arrays.asList("All", "ALPHA"));) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				PivotTable t = view[0].getTabView().getPivotTable();
				rows.clear();
				rows.addAll(contracts(t));
				sizes.clear();
				for (int r = 0; r < rows.size(); r++) {
					sizes.add(((Number) t.getRowMeasureValues("[Measures].[PnL Conv]", false, r).get(0)).doubleValue());
				}
			});
		}
		assertEquals(Arrays.asList("All", "ALPHA"), rows);
		assertEquals(Arrays.asList(2800d, 2800d), sizes);
	}

	static <T> T find(java.awt.Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		for (java.awt.Component k : c instanceof java.awt.Container ? ((java.awt.Container) c).getComponents() : new java.awt.Component[0]) {
			T t = find(k, type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	static List<String> contracts(PivotTable t) {
		List<String> l = new ArrayList<>();
		for (int r = 0; t != null && r < t.getModel().getRowCount(); r++) {
			l.add(t.getRowMembers("[Contract]", false, r).get(0).getCaption());
		}
		return l;
	}
}
