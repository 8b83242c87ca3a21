/*
 * Opens the sample through PlotsTest.startSample, clicks Charts in the second menu, and polls
 * until a PieChartPanel shows. It then sends a right-button press to the pie's ChartPanel and
 * takes the popup's first item. It checks that the popup shows and that this item has a
 * PieChartMenu listener. Finally it checks that a click on the item flips the PfPlot's shadow
 * flag.
 */
package host;

import static host.OnDemandTest.poll;
import static host.PlotsTest.edt;
import static host.PlotsTest.find;
import static host.PlotsTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.jfree.chart.ChartPanel;
import org.junit.AfterClass;
import org.junit.Test;

import com.solvirix.riskNav.pie.PfPlot;
import com.solvirix.riskNav.pie.PieChartMenu;
import com.solvirix.riskNav.pie.PieChartPanel;

/** Right-click on the pie (View > Charts) shows the program's PieChartMenu, whose first item switches the pie's shadow. */
public class PieMenuTest {

	@Test
	public void rightClickOnThePieShowsThePieMenuWhoseShadowItemActsOnThePie() throws Exception {
		JFrame frame = PlotsTest.startSample();
		edt(() -> {
			item(frame.getJMenuBar().getMenu(1), "Charts").doClick();
			return null;
		});
		assertTrue("pie", poll(() -> find(frame, PieChartPanel.class).stream().anyMatch(PieChartPanel::isShowing)));
		ChartPanel chart = edt(() -> find(frame, PieChartPanel.class).get(0).getChartPanel());
		JMenuItem shadow = edt(() -> {
			// The press has its popup-trigger flag set, so the chart panel treats it as a request
			// for its popup menu.
			chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 200, 200, 1, true, MouseEvent.BUTTON3));
			return (JMenuItem) chart.getPopupMenu().getComponent(0);
		});
		assertTrue("the pie menu shown", edt(() -> chart.getPopupMenu().isShowing() && Arrays.stream(shadow.getActionListeners()).anyMatch(l -> l instanceof PieChartMenu)));
		// The flag is read before the click, so the test holds whichever way the shadow starts.
		boolean before = edt(() -> ((PfPlot) chart.getChart().getPlot()).hasShadow());
		edt(() -> {
			shadow.doClick();
			return null;
		});
		assertEquals("shadow switched", !before, edt(() -> ((PfPlot) chart.getChart().getPlot()).hasShadow()));
	}

	/**
	 * Shares PlotsTest's closing once all tests of the class have run.
	 */
	@AfterClass
	public static void close() throws Exception {
		PlotsTest.close();
	}
}
