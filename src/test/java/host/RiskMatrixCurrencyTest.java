package host;

import static host.BetaSettingsTest.menuItem;
import static host.LiveVarTest.components;
import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.main.MainView;

/** USD -> EUR: the Risk Matrix's cells follow (GAMMA, an EUR stock, 2,900 at 0 %, no more 3,132 = 2,900 x 1.08) and the Portfolio Beta of betas all 1 reads 1.00. */
public class RiskMatrixCurrencyTest {

	@Test
	public void riskMatrixAndPortfolioBetaFollowTheReferenceCurrency() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		edt(() -> { view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_MATRIX); return null; });
		// In USD, GAMMA's 0 % cell is 2,900 x 1.08 = 3,132.
		assertTrue("USD", poll(() -> gammaAtZero(view).contains("|3,132.00|")));
		// the scenario store's thread busy a moment, as on a loaded machine: the grid reads again once it has written the EUR rates
		Messages.getHost().getDatabase().getPositionCache().submit(() -> { try { Thread.sleep(3000); } catch (InterruptedException e) { } });
		PlotCurrencyTest.choose("EUR");
		// Both conditions are needed: the EUR figure present and the USD one gone, so a grid
		// showing old and new rows together fails.
		assertTrue("EUR", poll(() -> gammaAtZero(view).contains("|2,900.00|") && !gammaAtZero(view).contains("3,132")));
		edt(() -> { menuItem(frame.getJMenuBar(), "Beta Weighted").doClick(); return null; });
		assertTrue("beta", poll(() -> {
			String texts = "";
			for (Component c : components(frame))
				texts += c instanceof JLabel && c.isShowing() ? ((JLabel) c).getText() + " " : "";
			return texts.matches("(?s).*Portfolio Beta.*1\\.00.*Avg Beta.*1\\.00.*");
		}));
		PlotCurrencyTest.choose("USD"); // the settings outlive the test
	}

	/** GAMMA's row at a 0 % price change (asked on the EDT). */
	private static String gammaAtZero(MainView view) {
		TableModel m = view.getTabView().getPivotTable().getModel();
		// The model may still be null while the report loads.
		for (int r = 0; m != null && r < m.getRowCount(); r++) {
			String row = "|";
			for (int c = 0; c < m.getColumnCount(); c++) row += m.getValueAt(r, c) + "|";
			// The leading "|" anchors the first cell. The \b before 0 keeps out 10 % and -20 %,
			// and the second cell may end in an optional space, % or "]".
			if (row.matches("\\|[^|]*GAMMA[^|]*\\|[^|]*\\b0 ?%?\\]?\\|.*")) return row;
		}
		return "";
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
