package host;

import static host.BetaSettingsTest.button;
import static host.BetaSettingsTest.column;
import static host.BetaSettingsTest.find;
import static host.BetaSettingsTest.menuItem;
import static host.BetaSettingsTest.named;
import static host.BetaSettingsTest.row;
import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.theoreticalPrice.GuardFlags;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;

/** Options > Beta Weighted on the sample: a second chart draws the portfolio over the moves of the reference contract (IDX), each underlying moved by its beta, in percent or in IDX's prices. */
public class BetaWeightedPlotTest {

	private static JFrame frame;

	@Test
	public void theBetaWeightedChartMovesEachUnderlyingByItsBetaAgainstTheReference() throws Exception {
		assertTrue("personality", poll(() -> button("Option Trader") != null)); // the first-use personality chooser: OK
		// The chooser's OK is looked up inside the window that holds Option Trader, so an OK
		// button in any other window is never clicked.
		SwingUtilities.invokeAndWait(() -> find(SwingUtilities.getWindowAncestor(button("Option Trader")), AbstractButton.class, "OK").doClick());
		betaWeightedOnIdx(frame);
		// the feed's betas (1): the beta-weighted curve is the equal-percentage one
		assertEquals("-30.00:-192751 0.00:0 30.00:250931", curve("-30.00:-192751 0.00:0 30.00:250931"));
		// ALPHA's beta 1.5 against IDX: a move of IDX by m moves ALPHA by 1.5 m; its scan (to +-30 %, in 3 % steps) reaches IDX's +-18 %
		// (the equal-percentage curve there: -122,904 / +143,766; ALPHA's positions at -27 / +27 % instead of -18 / +18 %)
		PivotTable table = edt(() -> PlotsTest.find(frame, MainView.class).get(0).getTabView().getPivotTable());
		// The edit runs on the event thread and ends before the curve is polled, so the first poll
		// already follows the new beta.
		edt(() -> {
			JTable grid = table.getGrid();
			grid.editCellAt(row(table, "ALPHA"), column(table, "BetaPerContract"));
			JFormattedTextField field = (JFormattedTextField) grid.getEditorComponent();
			field.setText("1.5");
			// commitEdit parses the text into the field's value and throws if "1.5" does not parse
			// under the field's format; postActionEvent then hands the Enter action to the field's
			// listeners.
			field.commitEdit();
			field.postActionEvent();
			return null;
		});
		// With beta 1.5, the ends are IDX's +-18 % and the middle is still 0, not the +-30 % of
		// the run above.
		assertEquals("-18.00:-132699 0.00:0 18.00:162466", curve("-18.00:-132699 0.00:0 18.00:162466"));
		// the axis' other mode: IDX's prices, around its 5,418.70
		SwingUtilities.invokeAndWait(() -> {
			// A raw MOUSE_CLICKED goes to the button's mouse listeners, while doClick would fire
			// only its action listeners; hidden buttons with the same text are skipped.
			for (JButton b : PlotsTest.find(frame, JButton.class))
				if (b.isShowing() && String.valueOf(b.getText()).contains("Reference Price Change Percent - IDX"))
					b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				for (JMenuItem item : w.isShowing() ? PlotsTest.find(w, JMenuItem.class) : new java.util.ArrayList<JMenuItem>())
					if (item.isShowing() && item.getText().contains("Reference Price - IDX (USD)")) {
						// The popup that holds the item is hidden before the click, so no open
						// menu stays over the chart for the next steps.
						item.getParent().setVisible(false);
						item.doClick();
					}
		});
		// Only the x axis changes: 5,418.70 x 0.82 = 4,443.33 and 5,418.70 x 1.18 = 6,394.07, with
		// the y values of the percent mode.
		assertEquals("4443.33:-132699 5418.70:0 6394.07:162466", curve("4443.33:-132699 5418.70:0 6394.07:162466"));
	}

	/** Options > Beta Weighted, then the status bar's Beta Reference link: IDX Index, OK. */
	static void betaWeightedOnIdx(JFrame frame) throws Exception {
		SwingUtilities.invokeLater(() -> menuItem(frame, "Beta Weighted").doClick());
		assertTrue("the status bar's reference link", poll(() -> named(frame, "RiskNav-Statusbar-Refcontract-Value").isShowing()));
		// invokeLater: the link opens the reference dialog. If that dialog is modal, invokeAndWait
		// would block until it closed, and the test thread could never reach its OK.
		SwingUtilities.invokeLater(() -> {
			Component link = named(frame, "RiskNav-Statusbar-Refcontract-Value");
			// Pressed, released and clicked, in that order, as a real click sends them, so a
			// listener on any of the three sees it.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				link.dispatchEvent(new MouseEvent(link, id, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
		BetaSettingsTest.okOnIdxReference(frame);
	}

	/** The secondary chart's curve at its first, middle and last move, once it is the expected one or after 30 s. */
	private static String curve(String expected) throws Exception {
		String curve = "";
		// Reads every 300 ms until the curve equals the expected one or 30 s pass. The last
		// reading is returned, so a failing assertEquals shows what was drawn.
		for (long end = System.currentTimeMillis() + 30_000; !curve.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				for (GuardFlags chart : PlotsTest.find(frame, GuardFlags.class))
					if (chart.getChartId() == ChartId.SECONDARY) {
						XYDataset d = PlotsTest.find(chart, ChartPanel.class).get(0).getChart().getXYPlot().getDataset(0);
						for (int k = 0; d != null && k < d.getSeriesCount(); k++)
							if (d.getItemCount(k) > 0) {
								int n = d.getItemCount(k) - 1;
								// Only the first non-empty series counts. For the 21 points of
								// -30..+30 % in 3 % steps, n = 20 and item n / 2 = 10 is the 0 %
								// move.
								return String.format("%.2f:%.0f %.2f:%.0f %.2f:%.0f", d.getXValue(k, 0), d.getYValue(k, 0), d.getXValue(k, n / 2),
										d.getYValue(k, n / 2), d.getXValue(k, n), d.getYValue(k, n));
							}
					}
				// "" while no secondary chart has a non-empty series, which keeps the poll going.
				return "";
			});
		return curve;
	}

	@BeforeClass
	public static void open() throws Exception {
		frame = PlotsTest.startSample();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
