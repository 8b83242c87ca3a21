package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import com.solvirix.riskNav.view.theoreticalPrice.ChartView;

/** Forex, Primary EUR.USD: the plot draws the pair alone (a contract without an underlying stands for itself). */
public class ForexPrimaryTest {

	@Test
	public void primaryPairDrawsThePair() throws Exception {
		JFrame frame = PlotsTest.startSample();
		Main.frame.drillDown(5001); // EUR.USD: the Forex tab
		Thread.sleep(3000);
		edt(() -> {
			for (JComboBox<?> combo : find(frame, JComboBox.class))
				for (int i = 0; combo.isShowing() && i < combo.getItemCount(); i++)
					if ("EUR.USD".equals(String.valueOf(combo.getItemAt(i)))) combo.setSelectedIndex(i);
			return null;
		});
		String expected = "-8134..8134"; // 25,000 x 1.0845 x 30 %
		String curve = "";
		for (long end = System.currentTimeMillis() + 30_000; !curve.equals(expected) && System.currentTimeMillis() < end; Thread.sleep(300))
			curve = edt(() -> {
				for (ChartView view : find(frame, ChartView.class)) {
					XYDataset d = view.isShowing() ? find(view, ChartPanel.class).get(0).getChart().getXYPlot().getDataset(0) : null;
					for (int k = 0; d != null && k < d.getSeriesCount(); k++)
						if (d.getItemCount(k) > 0)
							return String.format("%.0f..%.0f", d.getYValue(k, 0), d.getYValue(k, d.getItemCount(k) - 1));
				}
				return "";
			});
		assertEquals(expected, curve);
		PlotsTest.close();
	}
}
