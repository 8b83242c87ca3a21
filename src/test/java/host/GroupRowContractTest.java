/*
 * Checks which contract Copy Contract copies from the ALPHA row in three tabs of one sample
 * window. The window is started once for the class. Each test selects the ALPHA row of the grid
 * that is showing, right-clicks it, chooses Copy Contract, and then reads the host adapter's
 * private copiedContracts field. Tests run in name order, so the default-tab test runs first, then
 * Margin Sensitivity, then P&L. The tabs switch the one shared view, so each test starts on the
 * tab the test before it left.
 */
package host;

import static host.GridPopupTest.click;
import static host.GridPopupTest.rightClick;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.solvirix.pivot.PivotTable;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** An underlying's row stands for the underlying's contract: Copy Contract on the ALPHA row copies the ALPHA stock (1001), not its put (2002) (on P&L: not nothing). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupRowContractTest {

	/**
	 * Set once in start and shared by every test, so a tab chosen in one test stays selected for
	 * the next.
	 */
	private static MainView view;

	@BeforeClass
	public static void start() throws Exception {
		JFrame frame = PlotsTest.startSample();
		// Takes the first MainView found in the frame, looked up through edt.
		view = edt(() -> find(frame, MainView.class).get(0));
	}

	@Test
	public void copyContractOnTheAlphaRowCopiesTheStock() throws Exception {
		assertEquals("1001", copyOnAlphaRow());
	}

	@Test
	public void copyContractOnTheMarginSensitivityAlphaRowCopiesTheStock() throws Exception {
		// The tab switch is only queued here, so the poll waits until the pivot table sits inside
		// the margin sensitivity container and has an ALPHA row; without it the copy could act on
		// the previous tab's grid.
		SwingUtilities.invokeLater(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.MarginSensitivity)));
		assertTrue("margin sensitivity grid", OnDemandTest.poll(() -> SwingUtilities.isDescendingFrom(view.getTabView().getPivotTable(), view.getMarginSensContainer())
				&& BetaSettingsTest.row(view.getTabView().getPivotTable(), "ALPHA") >= 0));
		assertEquals("1001", copyOnAlphaRow());
	}

	@Test
	public void copyContractOnThePnlAlphaRowCopiesTheStock() throws Exception {
		SwingUtilities.invokeLater(() -> view.setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.PnL)));
		assertTrue("P&L grid", OnDemandTest.poll(() -> BetaSettingsTest.row(view.getTabView().getPivotTable(), "Equity") >= 0));
		edt(() -> {
			PivotTable t = view.getTabView().getPivotTable();
			// On P&L, ALPHA sits under the Equity group, so the Equity row is expanded through the
			// axis model before ALPHA can be found.
			t.getModel().getAxisModel().expand(BetaSettingsTest.row(t, "Equity"), 0);
			return null;
		});
		assertTrue("ALPHA row", OnDemandTest.poll(() -> BetaSettingsTest.row(view.getTabView().getPivotTable(), "ALPHA") >= 0));
		assertEquals("1001", copyOnAlphaRow());
	}

	/**
	 * Returns the field's value; the tests compare it with the String "1001", so the field must
	 * hold that exact string.
	 */
	private static Object copyOnAlphaRow() throws Exception {
		edt(() -> {
			PivotTable t = view.getTabView().getPivotTable();
			int row = BetaSettingsTest.row(t, "ALPHA");
			// Selects the row before the right-click, so the popup acts on ALPHA; the click lands
			// on column 1 of that row.
			t.getGrid().setRowSelectionInterval(row, row);
			rightClick(t.getGrid(), t.getGrid().getCellRect(row, 1, false));
			click("Copy Contract");
			return null;
		});
		// copiedContracts is private, so it is read through reflection after setAccessible.
		Field copied = HostAdapter.class.getDeclaredField("copiedContracts");
		copied.setAccessible(true);
		return copied.get(Directory.getInstance().getIaAdapter());
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
