package host;

import static host.ExpiryFilterTest.curve;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

/** ALPHA chosen, then Risk By Industry (no underlying in its selection): the plot draws the whole portfolio, as its grid; back on Risk By Underlying, ALPHA's curve. */
public class IndustryReportPlotTest {

	@Test
	public void riskByIndustryDrawsTheWholePortfolioAfterAnUnderlying() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		DynamicListComponent<Underlying> list = edt(() -> view.getTabView().getFilterBar().getUnderlyingSelector(TabCategory.Equity).getCombo());
		edt(() -> {
			// Index 0 is All, as checked below.
			list.setSelectedItem(list.toArray(new Underlying[0])[1]); // ALPHA, at 182.50
			return null;
		});
		// ALPHA +-30 % (dS 54.75, vol-coordinated): stock +-10,950; C 190 41,902 / -5,373; P 170 4,710 / -21,476
		String alpha = "128:-37798 183:0 237:57562";
		assertEquals(alpha, curve(view, alpha));
		show(view, ReportId.RISK_BY_INDUSTRY);
		// + BETA -18,455 / +18,455, BETA C 420 39,348 / -932, GAMMA 500 x 18.36 x 1.08 = 9,914, IDX 100 x 5,418.70 x 30 % = 162,561
		assertEquals("-30:-192751 0:0 30:250931", curve(view, "-30:-192751 0:0 30:250931"));
		// Switching reports resets the underlying selection to All.
		assertEquals("All", edt(() -> list.getSelectedItem().getLabel()));
		show(view, ReportId.RISK_BY_UNDERLYING);
		assertEquals(alpha, curve(view, alpha));
	}

	/** Picks the report in the tab's report selector, as a user does. */
	static void show(MainView view, ReportId id) throws Exception {
		edt(() -> {
			view.getTabView().getComponentFactory().getReportSelector().setSelectedItem(id);
			return null;
		});
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
