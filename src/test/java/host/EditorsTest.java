package host;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.solvirix.riskNav.view.industry.IndustryPanel;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioPanel;
import com.solvirix.riskNav.view.manualbeta.ManualBetaEditorPanel;

/** The host's editor windows on the sample, each started as the host opens it. */
public class EditorsTest {

	@Test
	public void industryEditorListsTheSamplesStocksWithTheirIndustries() throws Exception {
		Main.start("industry", Paths.get(Main.SAMPLE), "Real");
		assertShows(IndustryPanel.class, c -> {
			List<String> rows = new ArrayList<>();
			for (int r = 0; c instanceof JTable && r < ((JTable) c).getRowCount(); r++) {
				StringBuilder b = new StringBuilder();
				for (int col = 0; col < ((JTable) c).getColumnCount(); col++) {
					b.append(((JTable) c).getModel().getValueAt(r, col)).append('|');
				}
				rows.add(b.toString());
			}
			return rows;
		}, "ALPHA||Technology|Computers|Hardware|", "BETA||Technology|Software|Applications|", "GAMMA||Industrials|Machinery|Engines|");
	}

	@Test
	public void manualBetaEditorOffersTheReferenceContractsAndTheSamplesContracts() throws Exception {
		Main.start("custombeta", Paths.get(Main.SAMPLE), "Real");
		assertShows(ManualBetaEditorPanel.class, c -> {
			List<String> items = new ArrayList<>();
			for (int i = 0; c instanceof JComboBox && i < ((JComboBox<?>) c).getItemCount(); i++) {
				items.add(String.valueOf(((JComboBox<?>) c).getItemAt(i)));
			}
			return items;
		}, "IDX Index", "ALPHA", "GAMMA");
	}

	@Test
	public void betaScenarioEditorShowsTheHostsDefaultMethod() throws Exception {
		Main.start("betascenario", Paths.get(Main.SAMPLE), "Real");
		assertShows(BetaScenarioPanel.class, c -> c instanceof JRadioButton && ((JRadioButton) c).isSelected()
				? Arrays.asList(((JRadioButton) c).getText()) : new ArrayList<>(), "Default", "Daily");
	}

	/** Polls, for up to a minute, the texts that f reads off the components in the showing panels of that class. */
	private static void assertShows(Class<?> panel, Function<Component, List<String>> f, String... wanted) throws Exception {
		Set<String> shown = new HashSet<>();
		for (long end = System.currentTimeMillis() + 60_000; !shown.containsAll(Arrays.asList(wanted)) && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				shown.clear();
				for (Window w : Window.getWindows()) {
					collect(w, false, panel, f, shown);
				}
			});
		}
		assertTrue(panel.getSimpleName() + " shows " + shown, shown.containsAll(Arrays.asList(wanted)));
	}

	private static void collect(Component c, boolean inside, Class<?> panel, Function<Component, List<String>> f, Set<String> shown) {
		inside |= panel.isInstance(c) && c.isShowing();
		if (inside) {
			shown.addAll(f.apply(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, inside, panel, f, shown);
			}
		}
	}
}
