package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.Test;

import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.view.main.MainView;

/** Forex, Primary EUR.USD: the plot draws the pair alone (a contract without an underlying stands for itself); a report without a primary shows the combo at All. */
public class ForexPrimaryTest {

	@Test
	public void primaryPairDrawsThePair() throws Exception {
		JFrame frame = PlotsTest.startSample();
		Main.frame.drillDown(5001); // EUR.USD: the Forex tab
		// Gives the Forex tab time to load before the combo is set.
		Thread.sleep(3000);
		edt(() -> {
			for (JComboBox<?> combo : find(frame, JComboBox.class))
				for (int i = 0; combo.isShowing() && i < combo.getItemCount(); i++)
					if ("EUR.USD".equals(String.valueOf(combo.getItemAt(i)))) combo.setSelectedIndex(i);
			return null;
		});
		String expected = "-8134..8134"; // 25,000 x 1.0845 x 30 %
		String curve = ForexPlotCashTest.curve(frame, expected, 30_000);
		assertEquals(expected, curve);
		PlotsTest.close();
	}

	@Test
	public void aReportWithoutPrimaryShowsAll() throws Exception {
		JFrame frame = PlotsTest.startSample();
		MainView view = edt(() -> find(frame, MainView.class).get(0));
		Main.frame.drillDown(5001); // the Forex tab, Risk By Underlying
		Thread.sleep(3000);
		// The issuer combo from the component factory serves as the primary combo.
		JComboBox<?> primary = edt(() -> view.getTabView().getComponentFactory().getIssuerCombo());
		edt(() -> {
			for (int i = 0; i < primary.getItemCount(); i++)
				if ("EUR.USD".equals(String.valueOf(primary.getItemAt(i)))) primary.setSelectedIndex(i);
			return null;
		});
		// Gives the primary pick time to take effect before the report changes.
		Thread.sleep(2000);
		IndustryReportPlotTest.show(view, ReportId.PORTFOLIO); // its own primary: none, the grid lists every primary
		// Polls until a Portfolio grid cell reads 27,112.50.
		assertTrue("the Portfolio grid", OnDemandTest.poll(() -> IssuerTabSwitchTest.cells(view).contains("27,112.50")));
		// The Portfolio report has no primary, so the combo is back at All.
		assertEquals("All", edt(() -> String.valueOf(primary.getSelectedItem())));
		PlotsTest.close();
	}
}
