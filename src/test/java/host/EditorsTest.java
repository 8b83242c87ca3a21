/*
 * Drives the host's editor windows through Swing. Each test starts an editor on the sample with
 * Main.start, acts on its components on the event thread, then polls until the wanted texts
 * appear. assertShows and find both walk every window through collect, which takes results only
 * from components inside a showing panel of the given class. closeThePortfolio runs after every
 * test. The manual beta tests can see betas that an earlier test saved to the environment
 * directory.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.junit.After;
import org.junit.Test;

import riskenv.Directory;

import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.riskNav.view.industry.IndustryPanel;
import com.solvirix.riskNav.view.manualbeta.BetaCalculationPanel;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioPanel;
import com.solvirix.riskNav.view.manualbeta.BetaScenarioSelection;
import com.solvirix.riskNav.view.manualbeta.ManualBetaEditorPanel;

/** The host's editor windows on the sample, each started as the host opens it. */
public class EditorsTest {

	/** A later start in this JVM begins afresh. */
	@After
	public void closeThePortfolio() throws Exception {
		WindowCommandsTest.closeAll();
	}

	@Test
	public void industryEditorListsTheSamplesStocksWithTheirIndustries() throws Exception {
		Main.start("industry", Paths.get(Main.SAMPLE), "Real");
		// Turns each JTable inside the panel into one string per row, with every model column
		// followed by '|'. The ALPHA row with an empty second column gives
		// "ALPHA||Technology|Computers|Hardware|". Other components give an empty list.
		assertShows(IndustryPanel.class, c -> {
			List<String> rows = new ArrayList<>();
			// The instanceof test sits in the loop guard, so a component that is not a table
			// yields no rows and is never cast.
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
	public void industryEditorRefusesADuplicateSectorAndShowsTheStoredOneAgain() throws Exception {
		Main.start("industry", Paths.get(Main.SAMPLE), "Real");
		// Acting before the table holds more than three rows could select a row that does not
		// exist yet.
		assertShows(IndustryPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() > 3 ? Arrays.asList("rows") : new ArrayList<>(), "rows");
		// Row 0 is ALPHA in the listing above, so the new entry is made for ALPHA.
		SwingUtilities.invokeAndWait(() -> find(IndustryPanel.class, c -> c instanceof JTable, c -> ((JTable) c).setRowSelectionInterval(0, 0)));
		SwingUtilities.invokeAndWait(() -> {
			List<JMenuBar> bars = new ArrayList<>();
			// Using Window.class as the panel marks every showing window as inside, so this
			// gathers the menu bars of all showing windows.
			Arrays.stream(Window.getWindows()).forEach(w -> collect(w, false, Window.class, c -> c instanceof JMenuBar ? Arrays.asList((JMenuBar) c) : new ArrayList<JMenuBar>(), bars));
			for (JMenuBar bar : bars) {
				for (int i = 0; i < bar.getMenu(0).getItemCount(); i++) {
					// The null check is needed because JMenu.getItem returns null for a separator.
					if (bar.getMenu(0).getItem(i) != null && "New Entry For Underlying".equals(bar.getMenu(0).getItem(i).getText())) bar.getMenu(0).getItem(i).doClick();
				}
			}
		});
		assertShows(IndustryPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() > 4 ? Arrays.asList("added") : new ArrayList<>(), "added");
		// This uses invokeLater because a duplicate sector brings up a modal JOptionPane.
		// invokeAndWait would block this thread until the dialog closed, so the test could never
		// find it. Row 1 is the new entry and column 2 holds the sector.
		SwingUtilities.invokeLater(() -> find(IndustryPanel.class, c -> c instanceof JTable, c -> ((JTable) c).setValueAt("Technology", 1, 2)));
		List<JOptionPane> refusal = new ArrayList<>();
		// Polls every 500 ms for up to 30 s. The sleep in the update clause runs only after each
		// check.
		for (long end = System.currentTimeMillis() + 30_000; refusal.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(500)) {
			SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(w -> collect(w, false, JOptionPane.class,
					c -> c instanceof JOptionPane ? Arrays.asList((JOptionPane) c) : new ArrayList<JOptionPane>(), refusal)));
		}
		assertTrue(String.valueOf(refusal), !refusal.isEmpty() && String.valueOf(refusal.get(0).getMessage()).contains("Technology is already given to ALPHA"));
		// Setting the pane's value closes the dialog built around it and lets the editor go on.
		SwingUtilities.invokeAndWait(() -> refusal.get(0).setValue(JOptionPane.OK_OPTION));
		// After the refusal, row 1's sector must be empty again, so the joined text is exactly
		// "ALPHA|".
		assertShows(IndustryPanel.class, c -> c instanceof JTable ? Arrays.asList(((JTable) c).getValueAt(0, 0) + "|" + ((JTable) c).getValueAt(1, 2)) : new ArrayList<>(), "ALPHA|");
	}

	@Test
	public void industryPopupRemovesTheRightClickedEntryNotTheSelectedOne() throws Exception {
		Main.start("industry", Paths.get(Main.SAMPLE), "Real");
		assertShows(IndustryPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() > 3 ? Arrays.asList("rows") : new ArrayList<>(), "rows");
		for (int row : new int[] { 0, 2 }) { // an entry for ALPHA (row 1), then one for BETA (row 3)
			// Row count check: row 0 needs more than 4 rows and row 2 needs more than 5, since 2 /
			// 2 is 1 in integer division.
			SwingUtilities.invokeAndWait(() -> find(IndustryPanel.class, c -> c instanceof JTable, c -> ((JTable) c).setRowSelectionInterval(row, row)));
			SwingUtilities.invokeAndWait(() -> find(IndustryPanel.class, c -> c instanceof JTable, c -> {
				// Takes the menu bar from the table's own root pane instead of scanning all
				// windows.
				for (Component m : SwingUtilities.getRootPane(c).getJMenuBar().getMenu(0).getMenuComponents()) {
					if (m instanceof JMenuItem && "New Entry For Underlying".equals(((JMenuItem) m).getText())) ((JMenuItem) m).doClick();
				}
			}));
			assertShows(IndustryPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() > 4 + row / 2 ? Arrays.asList("added") : new ArrayList<>(), "added");
		}
		SwingUtilities.invokeAndWait(() -> find(IndustryPanel.class, c -> c instanceof JTable, c -> {
			JTable t = (JTable) c;
			// Row 3 (BETA's new entry) is selected, but row 1 (ALPHA's new entry) is
			// right-clicked. This separates the two rows the popup could act on.
			t.setRowSelectionInterval(3, 3);
			Rectangle r = t.getCellRect(1, 0, true);
			// A synthetic MOUSE_CLICKED with popupTrigger true and BUTTON3, 2 px inside cell (1,
			// 0).
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		}));
		SwingUtilities.invokeAndWait(() -> find(JPopupMenu.class, c -> c instanceof JMenuItem && "Remove Row".equals(((JMenuItem) c).getText()), c -> ((JMenuItem) c).doClick()));
		// Removing the clicked row 1 leaves BETA at rows 1 and 2, giving "BETA|BETA". Removing the
		// selected row 3 would have left ALPHA at row 1.
		assertShows(IndustryPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() == 5
				? Arrays.asList(((JTable) c).getValueAt(1, 0) + "|" + ((JTable) c).getValueAt(2, 0)) : new ArrayList<>(), "BETA|BETA");
	}

	@Test
	public void industryEditorShowsTheSelectedRowsSectorBoldOnAnotherRow() throws Exception {
		Main.start("industry", Paths.get(Main.SAMPLE), "Real");
		assertShows(IndustryPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() > 3 ? Arrays.asList("rows") : new ArrayList<>(), "rows");
		SwingUtilities.invokeAndWait(() -> find(IndustryPanel.class, c -> c instanceof JTable, c -> ((JTable) c).setRowSelectionInterval(0, 0)));
		// ALPHA selected: BETA shares its sector (Technology), not its group (Software, not Computers)
		assertShows(IndustryPanel.class, c -> c instanceof JTable ? Arrays.asList(bold((JTable) c, 1, 2) + "|" + bold((JTable) c, 1, 3)) : new ArrayList<>(), "true|false");
	}

	private static boolean bold(JTable t, int row, int column) {
		// prepareRenderer returns the renderer component set up for that cell under the current
		// selection, so its font shows the bold choice.
		return t.prepareRenderer(t.getCellRenderer(row, column), row, column).getFont().isBold();
	}

	@Test
	public void manualBetaEditorOffersTheReferenceContractsAndTheSamplesContracts() throws Exception {
		Main.start("custombeta", Paths.get(Main.SAMPLE), "Real");
		// Only requires the reference contract and ALPHA and GAMMA among the combo items. Any
		// other items are allowed.
		assertShows(ManualBetaEditorPanel.class, c -> {
			List<String> items = new ArrayList<>();
			for (int i = 0; c instanceof JComboBox && i < ((JComboBox<?>) c).getItemCount(); i++) {
				items.add(String.valueOf(((JComboBox<?>) c).getItemAt(i)));
			}
			return items;
		}, "IDX Index", "ALPHA", "GAMMA");
	}

	@Test
	public void manualBetaEditorKeepsBetasImportedFromCsvOnOk() throws Exception {
		importBetas("1001,1.7", "1002,0.9");
		// The OK button is found by its component name.
		SwingUtilities.invokeAndWait(() -> find(ManualBetaEditorPanel.class, c -> "RN-ManualBetaEditor-OK".equals(c.getName()), c -> ((JButton) c).doClick()));
		String saved = "";
		// Reads every regular file in the environment directory as one UTF-8 text and polls up to
		// 30 s until the first beta appears in the escaped form checked here.
		for (long end = System.currentTimeMillis() + 30_000; !saved.contains("key=\"1001\"&amp;gt;1.7") && System.currentTimeMillis() < end; Thread.sleep(500)) {
			try (Stream<Path> files = Files.list(Paths.get(Directory.getInstance().getIaAdapter().getEnvironmentDirectory()))) {
				// An unreadable file adds nothing, through readAll, instead of failing the poll.
				saved = files.filter(Files::isRegularFile).map(f -> new String(readAll(f), StandardCharsets.UTF_8)).collect(Collectors.joining());
			}
		}
		assertTrue(saved, saved.contains("key=\"1001\"&amp;gt;1.7") && saved.contains("key=\"1002\"&amp;gt;0.9"));
	}

	@Test
	public void manualBetaEditorRefusesABetaThatIsNoNumberAndShowsTheStoredOneAgain() throws Exception {
		importBetas("1003,1.3");
		// A one-element array lets the event-thread lambda hand the value back to this thread.
		String[] stored = new String[1];
		SwingUtilities.invokeAndWait(() -> find(ManualBetaEditorPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() >= 2, c -> {
			JTable t = (JTable) c;
			stored[0] = t.getValueAt(0, 0) + "|" + t.getValueAt(0, 1); // GAMMA|1.3000 (ALPHA|1.7000 once the import test saved it)
			t.editCellAt(0, 1);
			((javax.swing.JTextField) t.getEditorComponent()).setText("abc");
			// stopCellEditing commits "abc" to the editor as if the user pressed Enter.
			t.getCellEditor().stopCellEditing();
		}));
		// The refused edit must be replaced by exactly the row text read before editing.
		assertShows(ManualBetaEditorPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() >= 2 ? Arrays.asList(((JTable) c).getValueAt(0, 0) + "|" + ((JTable) c).getValueAt(0, 1)) : new ArrayList<>(), stored[0]);
		// The stored beta must show four decimals, as in GAMMA|1.3000.
		assertTrue(stored[0], stored[0].matches("\\w+\\|1\\.\\d{4}"));
	}

	/** Opens the custom beta editor, adds the reference contract IDX Index and imports the betas (conid,beta lines) from a CSV file. */
	private static void importBetas(String... lines) throws Exception {
		// Each argument becomes one line of a fresh temporary CSV file.
		Path csv = Files.write(Files.createTempFile("betas", ".csv"), Arrays.asList(lines));
		Main.start("custombeta", Paths.get(Main.SAMPLE), "Real");
		assertShows(ManualBetaEditorPanel.class, c -> c instanceof JComboBox ? Arrays.asList("combo") : new ArrayList<>(), "combo");
		SwingUtilities.invokeAndWait(() -> find(ManualBetaEditorPanel.class, c -> c instanceof JComboBox, c -> {
			for (int i = 0; i < ((JComboBox<?>) c).getItemCount(); i++) {
				if ("IDX Index".equals(String.valueOf(((JComboBox<?>) c).getItemAt(i)))) ((JComboBox<?>) c).setSelectedIndex(i);
			}
			// Calls each popup listener directly, as the combo does when its popup closes.
			// setSelectedIndex alone never fires popupMenuWillBecomeInvisible.
			for (PopupMenuListener l : ((JComboBox<?>) c).getPopupMenuListeners()) l.popupMenuWillBecomeInvisible(new PopupMenuEvent(c));
		}));
		assertShows(ManualBetaEditorPanel.class, c -> "RN-ManualBetaEditor-Import".equals(c.getName()) ? Arrays.asList("import") : new ArrayList<>(), "import");
		// invokeLater is used because the click opens a modal file chooser, which would block
		// invokeAndWait. A MOUSE_CLICKED event is dispatched rather than a doClick call.
		SwingUtilities.invokeLater(() -> find(ManualBetaEditorPanel.class, c -> "RN-ManualBetaEditor-Import".equals(c.getName()),
				c -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false))));
		// A JFileChooser counts as its own panel, so the chooser itself is matched once it shows.
		assertShows(JFileChooser.class, c -> c instanceof JFileChooser ? Arrays.asList("chooser") : new ArrayList<>(), "chooser");
		// approveSelection closes the chooser as if the user pressed its approve button on the CSV
		// file.
		SwingUtilities.invokeAndWait(() -> find(JFileChooser.class, c -> c instanceof JFileChooser, c -> {
			((JFileChooser) c).setSelectedFile(csv.toFile());
			((JFileChooser) c).approveSelection();
		}));
		// Waits for at least one row per CSV line plus one. Two lines need three rows.
		assertShows(ManualBetaEditorPanel.class, c -> c instanceof JTable && ((JTable) c).getRowCount() >= lines.length + 1 ? Arrays.asList("rows") : new ArrayList<>(), "rows");
	}

	private static byte[] readAll(Path f) {
		try {
			return Files.readAllBytes(f);
		} catch (java.io.IOException e) {
			// An unreadable or vanished file yields no bytes, so one bad file cannot end the save
			// poll.
			return new byte[0];
		}
	}

	/** Runs a on each showing component that p accepts inside the showing panels of that class. */
	private static void find(Class<?> panel, Predicate<Component> p, Consumer<Component> a) {
		// Gathers matches first and applies the action afterwards, so an action that changes the
		// component tree cannot disturb the walk.
		List<Component> found = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			collect(w, false, panel, c -> p.test(c) ? Arrays.asList(c) : new ArrayList<>(), found);
		}
		found.forEach(a);
	}

	@Test
	public void betaScenarioEditorShowsTheHostsDefaultMethod() throws Exception {
		Main.start("betascenario", Paths.get(Main.SAMPLE), "Real");
		// Both radio buttons "Default" and "Daily" must be selected. Texts from other selected
		// buttons are ignored.
		assertShows(BetaScenarioPanel.class, c -> c instanceof JRadioButton && ((JRadioButton) c).isSelected()
				? Arrays.asList(((JRadioButton) c).getText()) : new ArrayList<>(), "Default", "Daily");
	}

	@Test
	public void betaScenarioEditorShowsTheMethodTheHostAnswers() throws Exception {
		Main.start("betascenario", Paths.get(Main.SAMPLE), "Real");
		assertShows(BetaScenarioPanel.class, c -> "RN-BetaScenario-Apply".equals(c.getName()) ? Arrays.asList("apply") : new ArrayList<>(), "apply");
		// Applies the current method through the button found by name.
		SwingUtilities.invokeAndWait(() -> find(BetaScenarioPanel.class, c -> "RN-BetaScenario-Apply".equals(c.getName()), c -> ((JButton) c).doClick()));
		// the host answers the applied method with the underlyings it computed no beta for: the explanation icon shows
		assertShows(BetaScenarioPanel.class, c -> c instanceof ImageIconLabel && c.isVisible() ? Arrays.asList("icon") : new ArrayList<>(), "icon");
	}

	@Test
	public void betaScenarioEditorKeepsALoadedWeeklyIntervalAsSaved() throws Exception {
		Main.start("betascenario", Paths.get(Main.SAMPLE), "Real");
		// Thirty days back, at 86,400,000 ms a day. The L suffixes keep the product in long
		// arithmetic.
		Date start = new Date(System.currentTimeMillis() - 30L * 86_400_000L);
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			BetaCalculationPanel panel = new BetaCalculationPanel();
			// A weekly ("W") date-period method with no end date goes in through setConfig and
			// comes back through getConfig.
			panel.setConfig(new BetaScenarioSelection(CalculationMethod.createDatePeriodCalculationMethod(start, null, "W")));
			// %tF formats as year-month-day, so only the calendar date is compared, not the time
			// of day.
			shown[0] = String.format("%tF", panel.getConfig().getStartDate());
		});
		assertEquals(String.format("%tF", start), shown[0]);
	}

	/** Polls, for up to a minute, the texts that f reads off the components in the showing panels of that class. */
	private static void assertShows(Class<?> panel, Function<Component, List<String>> f, String... wanted) throws Exception {
		Set<String> shown = new HashSet<>();
		// Sleeps 500 ms before each pass and stops early once every wanted text is present, or
		// after 60 s.
		for (long end = System.currentTimeMillis() + 60_000; !shown.containsAll(Arrays.asList(wanted)) && System.currentTimeMillis() < end;) {
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {
				// Clearing before each pass means the wanted texts must all show in one snapshot,
				// not across passes.
				shown.clear();
				for (Window w : Window.getWindows()) {
					collect(w, false, panel, f, shown);
				}
			});
		}
		// On failure the message lists what was last shown. Extra texts never fail the check.
		assertTrue(panel.getSimpleName() + " shows " + shown, shown.containsAll(Arrays.asList(wanted)));
	}

	private static <T> void collect(Component c, boolean inside, Class<?> panel, Function<Component, List<T>> f, Collection<T> shown) {
		// Once a showing panel of the class is reached, inside stays true for every descendant
		// below it.
		inside |= panel.isInstance(c) && c.isShowing();
		if (inside) {
			// f runs on the panel itself and on each descendant. Descendants are not checked for
			// showing.
			shown.addAll(f.apply(c));
		}
		if (c instanceof Container) {
			// Recurses into every child whether or not it is inside, so panels nested deep in a
			// window are still found.
			for (Component child : ((Container) c).getComponents()) {
				collect(child, inside, panel, f, shown);
			}
		}
	}
}
