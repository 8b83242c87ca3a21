/*
 * Selects the VaR tab of the main view. It then waits up to 60 s until the figure after "Var: " in
 * the tab's VaR panel equals the one in the status bar strip. Both figures are read only from
 * labels shown at full height.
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

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.StatusBarView;

/** The dashboard strip shows the VaR that the VaR tab loads, in full view beside the margin column. */
public class DashboardVarTest {

	@Test
	public void dashboardShowsTheVarOfTheVarTab() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		// The array lets the lambda pass out the main view and the status bar. A later match in
		// the window walk replaces an earlier one.
		Component[] view = new Component[2];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				for (Component c : components(w)) {
					if (c instanceof MainView) view[0] = c;
					if (c instanceof StatusBarView) view[1] = c;
				}
			}
			((MainView) view[0]).setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.VAR));
		});
		List<String> panel = new ArrayList<>(), strip = new ArrayList<>();
		// Both sides are read again every 500 ms. A null from the VaR panel keeps the loop
		// running.
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !(var(panel) != null && var(panel).equals(var(strip)));) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				texts(((MainView) view[0]).getOnDemandVarPanel(), panel);
				texts(view[1], strip);
			});
		}
		assertTrue("VaR panel " + panel + ", dashboard " + strip, var(panel) != null && var(panel).equals(var(strip)));
	}

	/** the value after the "Var: " caption, when it is a figure */
	private static String var(List<String> texts) {
		// indexOf returns -1 when the caption is missing, which makes at 0, so at > 0 means the
		// caption was found. at < size requires a label after it. The regex rejects "0", blanks
		// and anything not starting with a digit from 1 to 9, so ["Var: ", "0"] yields null.
		int at = texts.indexOf("Var: ") + 1;
		return at > 0 && at < texts.size() && texts.get(at).matches("[1-9][\\d,]*") ? texts.get(at) : null;
	}

	/** the texts of the labels shown in full (none cut off by the strip's height) */
	private static void texts(Component root, List<String> texts) {
		texts.clear();
		for (Component c : components(root)) {
			// A label whose visible height is less than its own height is clipped by the strip and
			// is left out.
			if (c instanceof JLabel && c.isShowing() && ((JLabel) c).getVisibleRect().height == c.getHeight()) texts.add(((JLabel) c).getText());
		}
	}

	/**
	 * Flattens the tree in pre-order, with the root first.
	 */
	private static List<Component> components(Component c) {
		List<Component> list = new ArrayList<>();
		list.add(c);
		for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) list.addAll(components(k));
		return list;
	}
}
