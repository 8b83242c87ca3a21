package host;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

import riskenv.Directory;
import riskenv.impl.HostAdapter;

/**
 * The Margin Sensitivity tab draws its first answer, a row per underlying of the sample, each time it is opened: also in
 * windows opened late in the host's session, whose ids (which the program schedules its window's tasks by) put the
 * answer's view update after the grid's first refresh has hidden its busy display.
 */
public class MarginTabRepeatTest {

	@Test
	public void theTabDrawsItsFirstAnswerEveryTime() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		HostAdapter host = (HostAdapter) Directory.getInstance().getIaAdapter();
		for (int i = 1; i <= 4; i++) {
			while (Directory.getInstance().registerNewWindow() < 100 * i + 100) ; // the host's other windows of the session
			List<Window> before = Arrays.asList(Window.getWindows());
			String name = "M" + i;
			// Opens the session's portfolios M1 to M4, one per pass.
			SwingUtilities.invokeAndWait(() -> Main.open("portfolio", nav, host, host.getPortfolio(name)));
			MainView[] view = { null };
			SwingUtilities.invokeAndWait(() -> {
				// Only a window that appeared since the open is taken.
				for (Window w : Window.getWindows())
					if (!before.contains(w) && view[0] == null && !PlotsTest.find(w, MainView.class).isEmpty()) view[0] = PlotsTest.find(w, MainView.class).get(0);
			});
			// Lets the new window's grid make its first refresh before the tab opens, the order
			// the class describes.
			Thread.sleep(3000);
			SwingUtilities.invokeLater(() -> view[0].setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.MarginSensitivity)));
			assertTrue("answer " + i, OnDemandTest.poll(() -> view[0].getMarginSensContainer().getTitle() != null));
			// Four rows, one per underlying of the sample.
			assertTrue("grid " + i, OnDemandTest.poll(() -> SwingUtilities.isDescendingFrom(view[0].getTabView().getPivotTable(), view[0].getMarginSensContainer())
					&& view[0].getTabView().getPivotTable().getModel().getRowCount() == 4));
		}
	}
}
