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

/** The window's dashboard and status bar at start, on the sample. */
public class DashboardTest {

	@Test
	public void dashboardAndStatusBarShowTheSamplesFiguresInTheAccountsCurrency() throws Exception {
		Main.start("portfolio", Paths.get(Main.SAMPLE), "Real");
		List<String> texts = new ArrayList<>();
		for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end
				&& !(texts.contains("93,600") && texts.contains("241.91 %") && texts.contains("USD") && texts.contains("7"));) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				texts.clear();
				for (Window w : Window.getWindows()) {
					collect(w, texts);
				}
			});
		}
		assertTrue("net liquidation, gross exposure, the status bar's currency and position count among " + texts,
				texts.contains("93,600") && texts.contains("241.91 %") && texts.contains("USD") && texts.contains("7"));
	}

	private static void collect(Component c, List<String> texts) {
		if (c instanceof JLabel && c.isShowing() && ((JLabel) c).getText() != null) {
			texts.add(((JLabel) c).getText().trim());
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, texts);
			}
		}
	}
}
