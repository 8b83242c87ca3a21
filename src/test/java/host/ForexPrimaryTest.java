package host;

import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.Test;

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
		String curve = ForexPlotCashTest.curve(frame, expected, 30_000);
		assertEquals(expected, curve);
		PlotsTest.close();
	}
}
