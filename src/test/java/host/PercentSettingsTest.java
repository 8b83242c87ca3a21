/*
 * Starts the sample portfolio "Real" and waits for a showing window whose MainView table has more
 * than three rows. It then switches the report to the Risk Matrix and checks that a cell reads
 * "-20 %". Next it opens Percent Settings from that window's menu, clears the dialog's first check
 * box, picks the "#,##0.0" format and presses OK. Finally it polls until a cell reads "-20.0". The
 * table is compared as one string built by cells, so a pattern can find a value in any cell.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.PercentSettingsDialog;
import com.solvirix.riskNav.view.main.MainView;

import org.junit.Test;

/** Options > Percent Settings on the sample: the Risk Matrix's price changes drop their percent sign and take one decimal. */
public class PercentSettingsTest {

	@Test
	public void priceChangesFollowThePercentSettings() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// The one-element arrays let the lambdas, which may only read effectively final locals,
		// hand what they find back out.
		MainView[] view = new MainView[1];
		assertTrue("window", OnDemandTest.poll(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame && w.isShowing() && BetaSettingsTest.first(w, MainView.class) != null) view[0] = (MainView) BetaSettingsTest.first(w, MainView.class);
			}
			return view[0] != null && view[0].getTabView().getPivotTable().getModel().getRowCount() > 3;
		}));
		SwingUtilities.invokeAndWait(() -> view[0].getTabView().getComponentFactory().getReportSelector().setSelectedItem(ReportId.RISK_MATRIX));
		String[] shown = new String[1];
		// The || calls fail only when poll answers false, and fail throws with the table text last
		// read.
		assertTrue("-20 % among " + shown[0], OnDemandTest.poll(() -> (shown[0] = cells(view[0])).matches("(?s).*\\|\\s*-20 %\\s*\\|.*")) || fail(shown[0]));
		SwingUtilities.invokeAndWait(() -> BetaSettingsTest.menuItem(SwingUtilities.getWindowAncestor(view[0]), "Percent Settings").doClick());
		PercentSettingsDialog[] dialog = new PercentSettingsDialog[1];
		assertTrue("dialog", OnDemandTest.poll(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof PercentSettingsDialog && w.isShowing()) dialog[0] = (PercentSettingsDialog) w;
			}
			return dialog[0] != null;
		}));
		// The dialog's first check box and first combo box in its component tree are taken as
		// Price Change's percent switch and number format.
		SwingUtilities.invokeAndWait(() -> {
			((JCheckBox) BetaSettingsTest.first(dialog[0], JCheckBox.class)).setSelected(false); // Price Change: without percent
			((JComboBox<?>) BetaSettingsTest.first(dialog[0], JComboBox.class)).setSelectedItem("#,##0.0");
			BetaSettingsTest.find(dialog[0], AbstractButton.class, "OK").doClick();
		});
		assertTrue("-20.0", OnDemandTest.poll(() -> cells(view[0]).matches("(?s).*\\|\\s*-20\\.0\\s*\\|.*")));
	}

	/**
	 * Declared boolean so it can stand after || inside assertTrue; it never returns, it only
	 * throws.
	 */
	private static boolean fail(String shown) {
		throw new AssertionError("the risk matrix shows " + shown);
	}

	private static String cells(MainView view) {
		TableModel m = view.getTabView().getPivotTable().getModel();
		// Each cell is followed by '|' behind a leading '|', so every cell's text sits between two
		// bars and "-20 %" shows as "|-20 %|". MyMember cells give their caption; (?s) lets .*
		// cross newlines.
		StringBuilder b = new StringBuilder("|");
		for (int r = 0; r < m.getRowCount(); r++) {
			for (int c = 0; c < m.getColumnCount(); c++) {
				Object v = m.getValueAt(r, c);
				b.append(v instanceof MyMember ? ((MyMember) v).getCaption() : v).append('|');
			}
		}
		return b.toString();
	}
}
