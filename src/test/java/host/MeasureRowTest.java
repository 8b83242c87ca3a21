/*
 * Opens the sample window, picks the second Equity underlying, switches to Risk Matrix and checks
 * that the Measure combo shows with Profit And Loss selected. It then chooses Delta and waits for
 * a grid cell reading 925.00. Switching to Risk By Underlying must keep the chosen underlying and
 * hide the combo. Every Swing read and write goes through edt or poll so it runs on the EDT.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** The filter bar's Measure row shows with a report's slicer measure (Risk Matrix: Profit And Loss; Delta chosen there fills the cells), not with a chosen underlying. */
public class MeasureRowTest {

	@Test
	public void measureRowFollowsTheSlicerMeasureNotTheUnderlying() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		DynamicListComponent<Underlying> list = edt(() -> view.getTabView().getFilterBar().getUnderlyingSelector(TabCategory.Equity).getCombo());
		JComboBox<?> measure = edt(() -> view.getTabView().getComponentFactory().getMeasureCombo());
		edt(() -> {
			// Index 1 of the combo's items. It is chosen before any report switch so the final
			// check can see the choice carried across two switches.
			list.setSelectedItem(list.toArray(new Underlying[0])[1]); // ALPHA
			return null;
		});
		IndustryReportPlotTest.show(view, ReportId.RISK_MATRIX);
		assertTrue("Risk Matrix: Measure row", poll(measure::isShowing));
		assertEquals("Profit And Loss", edt(() -> String.valueOf(measure.getSelectedItem())));
		// The block returns null only because edt expects a result.
		edt(() -> { measure.setSelectedItem(SlicerMeasure.Delta); return null; }); // ALPHA's delta 925 in the cells
		// Joins all cells into one string that starts with "|" and has "|" after each cell.
		// "|925.00|" therefore matches only a whole cell: a cell reading 1,925.00 has no "|"
		// before its 925.00.
		assertTrue("Delta's cells", poll(() -> {
			TableModel m = view.getTabView().getPivotTable().getModel();
			String cells = "|";
			for (int r = 0; r < m.getRowCount(); r++)
				for (int c = 0; c < m.getColumnCount(); c++) cells += m.getValueAt(r, c) + "|";
			return cells.contains("|925.00|");
		}));
		IndustryReportPlotTest.show(view, ReportId.RISK_BY_UNDERLYING);
		assertTrue("ALPHA again", poll(() -> "ALPHA".equals(list.getSelectedItem().getLabel())));
		// Read once rather than polled, after the previous poll has waited for the switch to bring
		// ALPHA back.
		assertFalse("Risk By Underlying on ALPHA: no Measure row", edt(measure::isShowing));
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
