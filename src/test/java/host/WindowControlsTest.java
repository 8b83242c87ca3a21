package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.solvirix.riskNav.view.main.StatusBarView;

/** The window's controls of issue 35 on the sample's Real window: Options > Dashboard, the custom scenario, the personality, the scale. */
public class WindowControlsTest {

	private static JFrame frame;

	@BeforeClass
	public static void open() throws Exception {
		frame = PlotsTest.startSample();
	}

	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}

	/** Options > Dashboard hides the dashboard strip and shows it again. */
	@Test
	public void dashboardHidesAndShowsTheStrip() throws Exception {
		JMenuItem dashboard = edt(() -> item(frame.getJMenuBar().getMenu(3), "Dashboard"));
		assertTrue("the strip at start", poll(() -> find(frame, StatusBarView.class).get(0).isShowing()));
		edt(() -> { dashboard.doClick(); return null; });
		assertTrue("the strip hidden", poll(() -> !find(frame, StatusBarView.class).get(0).isShowing()));
		edt(() -> { dashboard.doClick(); return null; });
		assertTrue("the strip shown again", poll(() -> find(frame, StatusBarView.class).get(0).isShowing()));
	}
}
