/*
 * Checks that a feed size change marks the VaR tab's value as obsolete. The test switches the last
 * MainView found to the VaR tab and presses refresh. It then polls until the label after "Var: "
 * shows a positive number. It counts the showing icon labels in the on-demand VaR panel, resizes
 * GAMMA (conid 1003) to 800, and polls until more icons show than before.
 */
package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;

import riskenv.Directory;
import riskenv.impl.HostAdapter;
import riskfeed.refimpl.FeedChanges;
import riskfeed.refimpl.FileRiskFeed;

/** A feed size change marks the VaR the VaR tab shows obsolete: its status icon shows. */
public class LiveVarTest {

	@Test
	public void sizeChangeMarksTheVarObsolete() throws Exception {
		RiskNavAdapterImpl nav = Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		MainView[] view = { null };
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				for (Component c : components(w)) {
					// If several windows hold a MainView, the last one found wins.
					if (c instanceof MainView) view[0] = (MainView) c;
				}
			}
			view[0].setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.VAR));
		});
		SwingUtilities.invokeAndWait(() -> view[0].getRefreshHandler().getButton().doClick());
		assertTrue("VaR shown", poll(() -> {
			List<String> texts = new ArrayList<>();
			for (Component c : components(view[0].getOnDemandVarPanel())) {
				if (c instanceof JLabel) texts.add(((JLabel) c).getText());
			}
			// Takes the label that follows "Var: " in tree order. If "Var: " is missing, indexOf
			// gives -1 and at becomes 0, which fails the check. The pattern accepts "12,345" but
			// rejects "0" and an empty text.
			int at = texts.indexOf("Var: ") + 1;
			return at > 0 && at < texts.size() && texts.get(at).matches("[1-9][\\d,]*");
		}));
		// The baseline is taken after the VaR shows, and the array lets the lambda below read it.
		int[] icons = { shownIcons(view[0]) };
		FileRiskFeed feed = (FileRiskFeed) ((HostAdapter) Directory.getInstance().getIaAdapter()).getRiskFeed();
		nav.getRiskPositionObserver().onPositionSizeChanged("Real", FeedChanges.resize(feed, "Real", 1003, 800));
		// The count must rise strictly, so an icon that was already showing does not count.
		assertTrue("obsolete hint", poll(() -> shownIcons(view[0]) > icons[0]));
	}

	private static int shownIcons(MainView view) throws Exception {
		int[] n = { 0 };
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(view.getOnDemandVarPanel())) {
				if (c instanceof ImageIconLabel && c.isShowing()) n[0]++;
			}
		});
		return n[0];
	}

	/**
	 * Runs the condition on the calling thread every 500 ms, after a sleep, for up to 60 s;
	 * shownIcons moves to the EDT itself.
	 */
	private static boolean poll(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			if (condition.call()) return true;
		}
		return false;
	}

	static List<Component> components(Component c) {
		List<Component> list = new ArrayList<>();
		list.add(c);
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			list.addAll(components(k));
		}
		return list;
	}
}
