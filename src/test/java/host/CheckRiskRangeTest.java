package host;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.riskNav.driver.RiskNavAdapterImpl;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskenv.impl.HostPortfolio;

/** The check-risk pane of an order of 100 ALPHA against Real: Range 50 % draws the real portfolio's curve to +-50 % too. */
public class CheckRiskRangeTest {

	@Test
	public void rangeWidensTheRealCurve() throws Exception {
		RiskNavAdapterImpl nav = Main.start("tps", Paths.get(Main.SAMPLE), "Order");
		HostAdapter host = (HostAdapter) Directory.getInstance().getIaAdapter();
		HostPortfolio order = host.getPortfolio("Order");
		// The windows Main opened are disposed, so only the pane built below is on screen when the
		// plots are read.
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		for (int conid : order.getConidSet()) order.editPositionSize(conid, conid == 1001 ? 100 : 0); // the host's order: 100 ALPHA
		SwingUtilities.invokeAndWait(() -> { // the host checks it against the real portfolio
			JFrame frame = new JFrame("Price scan");
			frame.setContentPane(nav.createTpsContentPane(order, host.getPortfolio("Real")));
			frame.pack();
			frame.setVisible(true);
		});
		assertTrue("Real +30 %: 250,931", OnDemandTest.poll(() -> BondRangeTest.at(30).contains(250_931L)));
		// Range opens the choices. 50% is clicked in a second EDT call, after the first one has
		// returned.
		PlotsTest.edt(() -> BondRangeTest.click("Range"));
		PlotsTest.edt(() -> BondRangeTest.click("50%"));
		// 100 x 182.50 x 50 % = 9,125; Real (vol-coordinated, as at +-30 %): +449,395 / -285,493
		assertTrue("+50 %: order 9,125, Real 449,395", OnDemandTest.poll(() -> BondRangeTest.at(50).contains(9_125L) && BondRangeTest.at(50).contains(449_395L)));
		// The downside is checked on its own, because Real's -50 % point is not the mirror of its
		// +50 % one.
		assertTrue("-50 %: Real -285,493", OnDemandTest.poll(() -> BondRangeTest.at(-50).contains(-285_493L)));
	}
}
