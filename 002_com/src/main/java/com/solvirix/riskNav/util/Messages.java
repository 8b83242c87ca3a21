/*
 * Gathers the risk navigator's static helpers behind one class. It looks up bundle texts under the
 * "RiskNav." prefix and fills them in with MessageFormat, builds MDX set expressions as strings,
 * defers tasks onto the event dispatch thread through one shared daemon timer, and sends feature
 * usage reports to RiskNavFeatures. It also provides Swing sizing and font helpers and reaches the
 * host's central objects through Directory. Most public methods are aliases that forward to a
 * single implementation in the same group, so a change to that implementation reaches every alias
 * at once. Apart from the timer and the resource bundle held in static fields, nothing is kept
 * here, and host objects are fetched afresh on each call.
 */
package com.solvirix.riskNav.util;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;

import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.price.MarkPriceType;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyCell;
import com.solvirix.pivot.util.CellSelection;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.olap.MemberKeys;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.tps.ContractPosition;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.TableHelper;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.ContractStore;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.model.tps.ContractLookup;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaTraderIf;
import riskenv.ia.FormatToolsIf;

/**
 * Static helpers of the risk navigator: the texts of the language bundle (keys without the
 * "RiskNav." prefix), message formatting, MDX set expressions, deferred tasks and the report of
 * used features.
 */
public class Messages {

	/**
	 * Put before every key when the bundle is asked, so callers pass keys without it; format
	 * checks BUNDLE with the same prefix.
	 */
	private static final String PREFIX = "RiskNav.";

	/** Runs the deferred tasks; each task is then handed to the event dispatch thread. */
	private static final Timer TIMER = new Timer("RiskNavDeferred", true);

	/**
	 * Static helpers only; the private constructor stops instances.
	 */
	private Messages() {
	}

	// ---- texts

	public static String translate(String key) {
		// Every text lookup in this class ends here; the one-line aliases below return exactly
		// this value.
		return RiskNavLanguage.getInstance().translate(PREFIX + key);
	}

	/**
	 * Alias of translate; getString through getTitle and toDisplayText all return the same text.
	 */
	public static String getString(String key) {
		return translate(key);
	}

	public static String i18n(String key) {
		return translate(key);
	}

	public static String getText(String key) {
		return translate(key);
	}

	public static String get(String key) {
		return translate(key);
	}

	public static String text(String key) {
		return translate(key);
	}

	public static String getMessage(String key) {
		return translate(key);
	}

	public static String message(String key) {
		return translate(key);
	}

	/** the key's text; a text that is no key of the bundle (a symbol, a date in a table cell) is shown as it is */
	public static String localize(String key) {
		String text = translate(key);
		// An empty translation with a non-null key falls back to the key itself, so
		// localize("AAPL") shows AAPL when the bundle gives no text for it. A null key becomes the
		// lookup key RiskNav.null through string concatenation.
		return text.isEmpty() && key != null ? key : text;
	}

	public static String getCaption(String key) {
		return translate(key);
	}

	public static String getLabel(String key) {
		return translate(key);
	}

	public static String getTitle(String key) {
		return translate(key);
	}

	/** The text shown for a contract's symbol (the status bar's reference link): the symbol itself, no bundle key. */
	public static String resolveText(String symbol) {
		return symbol;
	}

	public static String toDisplayText(String key) {
		return translate(key);
	}

	/** Translates the key and fills the {n} placeholders of the text with the arguments. */
	public static String getMessage(String key, Object... args) {
		// MessageFormat treats single quotes as quoting, so an apostrophe in the bundle text must
		// be doubled to show. If key "count" has the text "{0} rows", getMessage("count", 3) gives
		// "3 rows".
		return MessageFormat.format(translate(key), args);
	}

	public static String formatMessage(String key, Object... args) {
		return getMessage(key, args);
	}

	/** Fills the {n} placeholders of the pattern: an already translated one, or a key of the bundle, translated first. */
	public static String format(String pattern, Object... args) {
		// Unlike getMessage, the pattern may already be final text: it is translated only when
		// "RiskNav." plus the pattern is a key of BUNDLE, so format("{0} rows", 3) gives "3 rows"
		// without touching the language. BUNDLE is read directly here, while translate goes
		// through RiskNavLanguage.
		return MessageFormat.format(BUNDLE.containsKey(PREFIX + pattern) ? translate(pattern) : pattern, args);
	}

	/**
	 * Loaded when the class initialises. ResourceBundle.getBundle throws MissingResourceException
	 * when the bundle cannot be found, and that makes loading Messages itself fail. Only format
	 * consults this bundle.
	 */
	private static final java.util.ResourceBundle BUNDLE = java.util.ResourceBundle.getBundle("ji18n.RiskNavLanguage");

	/** The language the host runs in, as a feature key "RN.Lang.XX". */
	public static void setLanguageKey(String languageKey) {
		// Reported like any used feature; nothing here changes the language of the texts.
		logEvent(languageKey);
	}

	// ---- MDX set expressions

	/** Crossjoin of two sets; a missing set leaves the other one. */
	public static String crossjoin(String set1, String set2) {
		// A null set counts as absent, so a chain can start from null and grow; two nulls give
		// null.
		if (set1 == null) {
			return set2;
		}
		if (set2 == null) {
			return set1;
		}
		return "Crossjoin(" + set1 + ", " + set2 + ")";
	}

	public static String crossJoin(String set1, String set2) {
		return crossjoin(set1, set2);
	}

	public static String crossjoinAll(String... sets) {
		String result = null;
		// Folds from the last set backwards, so {A, B, C} becomes Crossjoin(A, Crossjoin(B, C)).
		// Null entries drop out through crossjoin, and an empty or all-null array returns null.
		for (int i = sets.length - 1; i >= 0; i--) {
			result = crossjoin(sets[i], result);
		}
		return result;
	}

	public static String crossJoinAll(String... sets) {
		return crossjoinAll(sets);
	}

	/**
	 * Nulls are handled as in crossjoin: a missing set leaves the other one, and two missing sets
	 * give null.
	 */
	public static String union(String set1, String set2) {
		if (set1 == null) {
			return set2;
		}
		if (set2 == null) {
			return set1;
		}
		return "Union(" + set1 + ", " + set2 + ")";
	}

	/**
	 * The set is inserted as it is, so a null set yields the text Hierarchize(null).
	 */
	public static String hierarchize(String set) {
		return "Hierarchize(" + set + ")";
	}

	/**
	 * The members are inserted verbatim between braces, so toSet("[A], [B]") gives {[A], [B]}; no
	 * separators are added.
	 */
	public static String toSet(String members) {
		return "{" + members + "}";
	}

	public static String asSet(String members) {
		return toSet(members);
	}

	// ---- deferred tasks

	/**
	 * Runs the task on the event dispatch thread after the delay in milliseconds; a delay of zero
	 * or less runs it as soon as the thread is free.
	 */
	public static void runLater(final Runnable task, long delayMillis) {
		// A delay of zero or less skips the timer, so the task joins the event queue at once,
		// behind the events already waiting.
		if (delayMillis <= 0) {
			SwingUtilities.invokeLater(task);
			return;
		}
		// The timer only waits and then hands the task to the event queue, so task bodies never
		// run on the timer thread. A delay of 500 queues the task about half a second later.
		TIMER.schedule(new TimerTask() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(task);
			}
		}, delayMillis);
	}

	/**
	 * Same as a delay of 0: the task is queued on the event dispatch thread at once.
	 */
	public static void runLater(Runnable task) {
		runLater(task, 0L);
	}

	/**
	 * This and the following delay-taking names, such as invokeLater, runAfter, post and execute,
	 * forward to runLater unchanged.
	 */
	public static void schedule(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void invokeLater(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void invokeLater(Runnable task) {
		runLater(task, 0L);
	}

	public static void runAfter(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void runDelayed(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void scheduleDelayed(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void postToUi(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void runOnGui(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void execute(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void post(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void runLaterDelayed(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void runInUiThread(Runnable task) {
		runLater(task, 0L);
	}

	// ---- report of used features

	/** Reports the use of a feature (a key of RiskNavFeatures) to the host once. */
	public static void logEvent(String featureKey) {
		// The value reported is always "1", and the key is passed as given, with no prefix added
		// here; markFeature adds one.
		RiskNavFeatures.getInstance().reportFeature(featureKey, "1");
	}

	/**
	 * logAction through recordAction below all send the same report as logEvent.
	 */
	public static void logAction(String featureKey) {
		logEvent(featureKey);
	}

	public static void log(String featureKey) {
		logEvent(featureKey);
	}

	public static void record(String featureKey) {
		logEvent(featureKey);
	}

	public static void recordEvent(String featureKey) {
		logEvent(featureKey);
	}

	public static void logUsage(String featureKey) {
		logEvent(featureKey);
	}

	public static void trackAction(String featureKey) {
		logEvent(featureKey);
	}

	public static void track(String featureKey) {
		logEvent(featureKey);
	}

	public static void trackUsage(String featureKey) {
		logEvent(featureKey);
	}

	public static void markUsed(String featureKey) {
		logEvent(featureKey);
	}

	public static void recordUsage(String featureKey) {
		logEvent(featureKey);
	}

	public static void recordAction(String featureKey) {
		logEvent(featureKey);
	}

	/** Reports the current state of a feature (a key of RiskNavFeatures) to the host, again on each change. */
	public static void setProperty(String featureKey, Object value) {
		// String.valueOf turns the value into text, so true becomes "true" and null becomes
		// "null". reportFeatureIfNew receives true as its third argument.
		RiskNavFeatures.getInstance().reportFeatureIfNew(featureKey, String.valueOf(value), true);
	}

	public static void setFlag(String featureKey, boolean value) {
		setProperty(featureKey, value);
	}

	public static void saveFlag(String featureKey, boolean value) {
		setProperty(featureKey, value);
	}

	public static void setBoolean(String featureKey, boolean value) {
		setProperty(featureKey, value);
	}

	/** A switch of the user's settings kept across runs. */
	public static boolean getPersistedBoolean(String key, boolean defaultValue) {
		// Reads through ConfigManager.instance rather than through getHost().getSettings().
		return ConfigManager.instance.get().getGlobalBoolean(key, defaultValue);
	}

	/** The task that writes the user's settings. */
	public static Runnable getSaveTask() {
		// The lambda looks ConfigManager.instance up when it runs, not when the task is created,
		// so it saves whatever store is current at that moment.
		return () -> ConfigManager.instance.get().save();
	}

	// ---- lists

	/** The first item, then the items of the stream, each once in the order met. */
	public static <T> List<T> prepend(T first, Stream<? extends T> rest) {
		// The first item is added before deduplication, and distinct applies only to the stream,
		// so the first item may appear again: prepend(A, [B, A, B]) gives [A, B, A].
		final List<T> result = new ArrayList<T>();
		result.add(first);
		rest.distinct().forEach(result::add);
		return result;
	}

	/** At most the first count items of the list. */
	public static <T> List<T> takeFirst(List<T> items, int count) {
		// Returns a new list, so changing it leaves the source alone. count must not be negative,
		// because subList(0, -1) throws; a count above the size takes the whole list.
		return new ArrayList<T>(items.subList(0, Math.min(count, items.size())));
	}

	/** The names of at most the first count members; null when there is none. */
	public static List<String> getMemberNames(List<MyMember> members, int count) {
		// Null or empty input gives null rather than an empty list; a count of 0 on a non-empty
		// list gives an empty list.
		if (members == null || members.isEmpty()) {
			return null;
		}
		final List<String> names = new ArrayList<String>();
		for (MyMember member : takeFirst(members, count)) {
			names.add(member.getName());
		}
		return names;
	}

	public static <T> List<T> withAllMember(T allMember, Stream<? extends T> rest) {
		return prepend(allMember, rest);
	}

	public static <T> List<T> listOf(T first, Stream<? extends T> rest) {
		return prepend(first, rest);
	}

	// ---- comparisons

	public static boolean areEqual(Object a, Object b) {
		// Null-safe: two nulls are equal, and one null is not. isEqual, sameContract, sameValue
		// and sameConid give the same answer.
		return Objects.equals(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean sameContract(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean sameValue(Object a, Object b) {
		return areEqual(a, b);
	}

	// ---- ui helpers

	public static boolean isDarkTheme() {
		return AppServices.isDarkTheme();
	}

	/** Wraps the text in html so a label breaks it into lines. */
	public static String toHtml(String text) {
		// The text is not escaped, so markup inside it is kept; getLabelOf escapes text when that
		// is needed.
		return "<html>" + text + "</html>";
	}

	public static String formatHtml(String text) {
		return toHtml(text);
	}

	/** A header cell of an html table with the translated text. */
	public static String headerCell(String key) {
		// The translated text is inserted unescaped.
		return "<th>" + translate(key) + "</th>";
	}

	/** A header of the table that keeps its own look whatever the look and feel, or follows it. */
	public static JTableHeader styledHeader(JTable table, boolean followUI) {
		return JoltGuiTools.createIgnoreUITableHeader(table, followUI);
	}

	public static JTableHeader createTableHeader(JTable table, boolean followUI) {
		return styledHeader(table, followUI);
	}

	/** The size the table needs to show all its rows, its columns as wide as their widest cell (the cells' text sets them), with its header. */
	public static Dimension tableSize(JTable table) {
		// Packs every column to its widest cell first. The preferred widths set by packing are
		// then copied to the actual widths, so getPreferredSize below reflects them.
		TableHelper.pack(table, TableHelper.PackPolicy.MAXWIDTH, 2, 0, false);
		for (int column = 0; column < table.getColumnCount(); column++)
			table.getColumnModel().getColumn(column).setWidth(table.getColumnModel().getColumn(column).getPreferredWidth());
		final Dimension size = table.getPreferredSize();
		final JTableHeader header = table.getTableHeader();
		// The header adds its height on top of the rows, and the wider of table and header sets
		// the width. Without a header, a copy of the table size is returned.
		if (header != null) {
			final Dimension headerSize = header.getPreferredSize();
			return new Dimension(Math.max(size.width, headerSize.width), size.height + headerSize.height);
		}
		return new Dimension(size);
	}

	public static Dimension getTableSize(JTable table) {
		return tableSize(table);
	}

	public static Dimension preferredSize(JTable table) {
		return tableSize(table);
	}

	/** The size a combo box needs to show the model's items (measured on a copy of the items). */
	public static Dimension preferredSize(ComboBoxModel<?> model) {
		// The items are copied into a throwaway JComboBox that is only measured; the model itself
		// is not attached to any component.
		final Object[] items = new Object[model.getSize()];
		for (int i = 0; i < items.length; i++) {
			items[i] = model.getElementAt(i);
		}
		return new JComboBox<Object>(items).getPreferredSize();
	}

	public static Dimension preferredSizeOf(ComboBoxModel<?> model) {
		return preferredSize(model);
	}

	public static Dimension getComboSize(ComboBoxModel<?> model) {
		return preferredSize(model);
	}

	public static Dimension getComboDimension(ComboBoxModel<?> model) {
		return preferredSize(model);
	}

	public static Dimension widestItemSize(ComboBoxModel<?> model) {
		return preferredSize(model);
	}

	public static Dimension getPreferredComboSize(ComboBoxModel<?> model) {
		return preferredSize(model);
	}

	/** Resets the component's preferred size to the one its contents need, plus the extra width and height. */
	public static Dimension preferredSizeOf(Component component, int... extra) {
		return JoltGuiTools.resetPreferredSize(component, extra);
	}

	public static Dimension computePreferredSize(Component component, int... extra) {
		return preferredSizeOf(component, extra);
	}

	public static Dimension componentSize(Component component, int... extra) {
		return preferredSizeOf(component, extra);
	}

	/** Gives the components one preferred size, the largest of theirs; with reset, their own sizes are computed afresh first. */
	public static void equalizeButtons(boolean reset, JComponent... components) {
		JoltGuiTools.harmonizeComponentPrefSizes(reset, components);
	}

	public static void setEnabled(boolean reset, JComponent... components) {
		equalizeButtons(reset, components);
	}

	public static void refreshButtons(boolean reset, JComponent... components) {
		equalizeButtons(reset, components);
	}

	/** Sets the font on the component and everything inside it. */
	public static void setFontRecursively(Component component, Font font) {
		// Works depth first: the component gets the font before its children. A JMenu's popup
		// items are not children of the menu's container, so they are not reached here; applyFonts
		// handles that case.
		component.setFont(font);
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setFontRecursively(child, font);
			}
		}
	}

	public static void applyFont(Component component, Font font) {
		setFontRecursively(component, font);
	}

	public static void setTitleFont(TitledBorder border, Font font) {
		border.setTitleFont(font);
	}

	public static java.awt.Window windowOf(Component component) {
		// SwingUtilities returns null when the component is not inside a window.
		return SwingUtilities.getWindowAncestor(component);
	}

	/** The window of the portfolio window's context. */
	public static java.awt.Window windowOf(RiskNavContext context) {
		return context.getWindow();
	}

	public static java.awt.Window getWindowFor(RiskNavContext context) {
		return windowOf(context);
	}

	public static java.awt.Window getAnchor(RiskNavContext context) {
		return windowOf(context);
	}

	/** Lays the component out again and paints it. */
	public static void relayout(Component component) {
		component.revalidate();
		component.repaint();
	}

	/** Gives the labels the font and the text color. */
	public static void styleLabels(Font font, java.awt.Color color, javax.swing.JLabel... labels) {
		for (javax.swing.JLabel label : labels) {
			label.setFont(font);
			label.setForeground(color);
		}
	}

	public static JProgressBar createProgressBar() {
		return new JProgressBar();
	}

	public static JProgressBar newProgressBar() {
		return createProgressBar();
	}

	/** A vertical separator between the entries of a row. */
	public static JSeparator createSeparator() {
		return new JSeparator(SwingConstants.VERTICAL);
	}

	public static Border getEditorBorder() {
		return BorderFactory.createEtchedBorder();
	}

	public static Border border() {
		return getEditorBorder();
	}

	/** A size given at the base font, scaled to the font size the user chose. */
	public static Dimension scaledSize(int width, int height) {
		final javax.swing.UIDefaults defaults = javax.swing.UIManager.getDefaults();
		final java.awt.Font font = defaults.getFont("Label.font");
		// The scale is the Label.font size divided by 12, and it never drops below 1. A 15-point
		// font turns (100, 20) into (125, 25), while a 10-point font leaves (100, 20). Without a
		// Label.font the size is unchanged.
		final float scale = font == null ? 1f : font.getSize2D() / 12f;
		return new Dimension(Math.round(width * Math.max(scale, 1f)), Math.round(height * Math.max(scale, 1f)));
	}

	public static Dimension createSize(int width, int height) {
		return scaledSize(width, height);
	}

	public static Dimension scaleDimension(int width, int height) {
		return scaledSize(width, height);
	}

	public static Dimension getDimension(int width, int height) {
		return scaledSize(width, height);
	}

	public static Dimension dimensionOf(int width, int height) {
		return scaledSize(width, height);
	}

	/** Asks the user for the file to write; null when the user cancels. */
	public static File chooseSaveFile(Component parent) {
		return chooseFile(parent, null);
	}

	/** Asks the user for the file to write, offering the given name first; null when the user cancels. */
	public static File chooseFile(Component parent, String name) {
		final JFileChooser chooser = new JFileChooser();
		if (name != null) {
			chooser.setSelectedFile(new File(name));
		}
		// Only the approve button returns a file; cancel, closing the dialog or an error gives
		// null.
		return chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	// ---- shared state

	public static int[] flags() {
		return RiskNavConstants.getSharedIntArray();
	}

	// ---- the central objects

	/** The central position host of the plug-in, created by the adapter the host registered. */
	public static RiskNavHost getHost() {
		// Looked up through Directory on every call and cast to RiskNavAdapterImpl, so an adapter
		// of another type throws ClassCastException. All the alias getters below return this same
		// object.
		return ((RiskNavAdapterImpl) Directory.getInstance().getRiskNavAdapter()).getCentralPo();
	}

	public static RiskNavHost getObserver() {
		return getHost();
	}

	public static RiskNavHost getRiskNav() {
		return getHost();
	}

	public static RiskNavHost getRiskNavHost() {
		return getHost();
	}

	public static RiskNavHost observer() {
		return getHost();
	}

	public static RiskNavHost getCurrentSession() {
		return getHost();
	}

	public static RiskNavHost getCentralPo() {
		return getHost();
	}

	public static RiskNavHost getInstance() {
		return getHost();
	}

	public static RiskNavHost getSession() {
		return getHost();
	}

	public static RiskNavHost session() {
		return getHost();
	}

	public static RiskNavHost getContext() {
		return getHost();
	}

	public static RiskNavHost context() {
		return getHost();
	}

	public static RiskNavHost getApp() {
		return getHost();
	}

	public static RiskNavHost getApplication() {
		return getHost();
	}

	public static RiskNavHost getServices() {
		return getHost();
	}

	public static RiskNavHost services() {
		return getHost();
	}

	public static RiskNavHost getMainModel() {
		return getHost();
	}

	public static RiskNavHost getEventBus() {
		return getHost();
	}

	public static RiskNavHost getListenerRegistry() {
		return getHost();
	}

	public static RiskNavHost getUpdateService() {
		return getHost();
	}

	public static RiskNavHost getSelectionService() {
		return getHost();
	}

	public static RiskNavHost getPortfolioRegistry() {
		return getHost();
	}

	public static RiskNavHost getPortfolioManager() {
		return getHost();
	}

	public static RiskNavHost getPortfolioStore() {
		return getHost();
	}

	public static RiskNavHost getPortfolioService() {
		return getHost();
	}

	public static RiskNavHost getPortfolios() {
		return getHost();
	}

	public static RiskNavHost getRiskModel() {
		return getHost();
	}

	public static RiskNavHost getDataProvider() {
		return getHost();
	}

	public static RiskNavHost getModelProvider() {
		return getHost();
	}

	public static RiskNavHost getTpsConstruction() {
		return getHost();
	}

	public static RiskNavHost positionSource() {
		return getHost();
	}

	/** The user's settings store. */
	public static ConfigManager getSettings() {
		// Goes through the host, while getPersistedBoolean, getSaveTask and getContractStore use
		// ConfigManager.instance directly.
		return getHost().getSettings();
	}

	/** The contracts of the user's manual betas, kept with the settings. */
	public static ContractStore getContractStore() {
		return ConfigManager.instance.get().getContractStore();
	}

	/** The manual betas kept against the settings' reference contract. */
	public static BetaStore getBetaStore(RiskNavSettings settings) {
		// Keyed by the settings' reference contract; settings must not be null.
		return getContractStore().getEntry(settings.getContract());
	}

	/** The positions of the registered contracts; the lookup reads the registry's shared data. */
	public static ContractLookup getContractLookup() {
		// A new instance is made on each call.
		return new ContractLookup();
	}

	public static ContractLookup getDefaultContractLookup() {
		return getContractLookup();
	}

	public static ContractLookup getLookup() {
		return getContractLookup();
	}

	public static ContractLookup lookup() {
		return getContractLookup();
	}

	/** The host's order entry. */
	public static IaTraderIf getTrader() {
		return getHost().getTrader();
	}

	/** The theoretical price registry of the central host. */
	public static TpsRegistry getTpsRegistry() {
		// The registry is whatever the host returns from getPersonality.
		return getHost().getPersonality();
	}

	public static TpsRegistry registry() {
		return getTpsRegistry();
	}

	public static TpsRegistry getRegistry() {
		return getTpsRegistry();
	}

	public static TpsRegistry currentTpsRegistry() {
		return getTpsRegistry();
	}

	public static TpsRegistry instance() {
		return getTpsRegistry();
	}

	public static IaTraderIf getIaTrader() {
		return getTrader();
	}

	/** The host's number and date formats. */
	public static FormatToolsIf getFormats() {
		// Fetched from the IA adapter through Directory on every call, so nothing is cached here.
		return Directory.getInstance().getIaAdapter().getFormatTools();
	}

	public static FormatToolsIf formats() {
		return getFormats();
	}

	public static FormatToolsIf getFormatTools() {
		return getFormats();
	}

	public static FormatToolsIf getLocaleFormats() {
		return getFormats();
	}

	public static FormatToolsIf getFormatter() {
		return getFormats();
	}

	public static FormatToolsIf getFormatSettings() {
		return getFormats();
	}

	public static FormatToolsIf getFormatProvider() {
		return getFormats();
	}

	// ---- MDX rows and sorting

	/** The row set, its members kept under their parents. */
	public static String wrapRows(String set) {
		return hierarchize(set);
	}

	/** The row set as a set literal. */
	public static String toRowSet(String set) {
		return toSet(set);
	}

	/** Crossjoin of the sets given, in their order; a null set is left out. */
	public static String combine(String[] sets) {
		return crossjoinAll(sets);
	}

	/** The expiry set of the column axis: the combined expiry filter, which no other setting replaces. */
	public static String applyExpiryOverride(String expiryFilter) {
		return expiryFilter;
	}

	/**
	 * The rows ordered by the measure; with breakHierarchy the rows are sorted across their parents
	 * (BASC/BDESC), otherwise within them. An unsorted axis leaves the rows as they are.
	 */
	public static String applySort(String rows, String measure, AxisModelIf.OS order, boolean breakHierarchy) {
		// A null row set, a null order or OS.NONE returns rows unchanged, and measure is then
		// ignored.
		if (rows == null || order == null || order == AxisModelIf.OS.NONE) {
			return rows;
		}
		// The direction is B for breaking the hierarchy, followed by ASC or DESC. DESC with
		// breakHierarchy gives Order(rows, measure, BDESC), and any order other than ASC counts as
		// descending.
		final String direction = (breakHierarchy ? "B" : "") + (order == AxisModelIf.OS.ASC ? "ASC" : "DESC");
		return "Order(" + rows + ", " + measure + ", " + direction + ")";
	}

	/** Whether the implied volatility measures computed by formula are shown. */
	public static boolean isFormulaMeasuresEnabled() {
		return FeatureFlags.IV_FEATURE;
	}

	// ---- contracts of the grid's cells

	private static final String CONID_MEASURE = "[Measures].[ConId]";

	/** The contract of the cell's member in the dimension; null when the cell has none. */
	public static ContractID getContractId(CellSelection cell, String dimension) {
		// A null cell or dimension gives null without asking the cell.
		final MyMember member = cell == null || dimension == null ? null : cell.getMember(dimension);
		return member == null ? null : MemberKeys.getContractId(member);
	}

	/** The contract of the cell's row: the first member that names one. */
	public static ContractID contractIdOf(CellSelection cell) {
		if (cell == null) {
			return null;
		}
		// Members are tried in row order, and for each member its own contract comes before its
		// symbol, so an earlier member's symbol wins over a later member's contract.
		for (MyMember member : cell.getRowMembers()) {
			final ContractID id = MemberKeys.getContractId(member);
			if (ContractID.isValidConId(id)) {
				return id;
			}
			final ContractID symbol = MemberKeys.getSymbolId(member);
			if (ContractID.isValidConId(symbol)) {
				return symbol; // an underlying's row (Risk By Underlying) stands for the underlying's contract
			}
		}
		return null;
	}

	public static ContractID toContractId(CellSelection cell) {
		return contractIdOf(cell);
	}

	/** The asset type the cell's row shows in its asset type dimension; null when it shows none. */
	public static Contract.AssetType getAssetType(CellSelection cell) {
		// The All member stands for no single type, so it also gives null.
		final MyMember member = cell == null ? null : cell.getMember("[Asset Type]");
		if (member == null || member.isAllMember()) {
			return null;
		}
		try {
			// The member name must match an AssetType constant exactly; any other name makes
			// valueOf throw, and that is mapped to null.
			return Contract.AssetType.valueOf(member.getName());
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	/** The contract id of the row's ConId measure; -1 when the row shows none. */
	public static int getRowConId(PivotModel model, int row) {
		// A null model gives column -1, so the range test below returns before model is used.
		final int column = model == null ? -1 : model.getMeasureIndex(CONID_MEASURE);
		if (column < 0 || row < 0 || row >= model.getRowCount()) {
			return -1;
		}
		final MyCell cell = model.getCell(row, column);
		final Object value = cell == null ? null : cell.getValue();
		// A non-numeric or empty cell counts as no ConId; a numeric value is truncated by
		// intValue.
		return value instanceof Number ? ((Number) value).intValue() : -1;
	}

	/** The first row whose ConId measure is the contract id; -1 when no row shows it. */
	public static int rowOf(PivotModel model, int conId) {
		// Linear scan in which the first matching row wins. getRowConId looks the ConId measure up
		// again for every row.
		for (int row = 0; model != null && row < model.getRowCount(); row++) {
			if (getRowConId(model, row) == conId) {
				return row;
			}
		}
		return -1;
	}

	/** The valid contract ids of the ConId measure values, each once; null when there is none. */
	public static List<ContractID> conIdsFromMeasures(List<Object> values) {
		// LinkedHashSet keeps the order in which ids are first met and drops repeats.
		final Set<ContractID> ids = new LinkedHashSet<ContractID>();
		if (values != null) {
			for (Object value : values) {
				// Only positive numbers count, and fractions are truncated first. [5, 5.7, 0, "x",
				// 7] gives [5, 7]: 5.7 becomes 5 again, and 0 and the text are skipped.
				if (value instanceof Number && ((Number) value).intValue() > 0) {
					ids.add(ContractID.create(((Number) value).intValue()));
				}
			}
		}
		// An empty result is returned as null, unlike conIdsOf, which returns an empty list.
		return ids.isEmpty() ? null : new ArrayList<ContractID>(ids);
	}

	/** The valid contracts of the members, each once; a member without its own contract gives its symbol's. */
	public static List<ContractID> conIdsFromMembers(List<MyMember> members) {
		return conIdsOf(members, false);
	}

	/** The valid contracts the members name themselves, each once. */
	public static List<ContractID> exactConIdsFromMembers(List<MyMember> members) {
		return conIdsOf(members, true);
	}

	private static List<ContractID> conIdsOf(List<MyMember> members, boolean exactly) {
		final Set<ContractID> ids = new LinkedHashSet<ContractID>();
		if (members != null) {
			for (MyMember member : members) {
				ContractID id = MemberKeys.getContractId(member);
				// With exactly false, a member without a valid contract id falls back to its
				// symbol's id; with exactly true, such a member is skipped.
				if (!exactly && !ContractID.isValidConId(id)) {
					id = MemberKeys.getSymbolId(member);
				}
				if (ContractID.isValidConId(id)) {
					ids.add(id);
				}
			}
		}
		// Always a new list, which is empty when members is null or none of them is valid.
		return new ArrayList<ContractID>(ids);
	}

	/** Whether a position's underlying is the one the filter selects (the all entry selects every one). */
	public static boolean matches(ContractID underlyingId, Underlying filter) {
		// filter must not be null; its all entry accepts every underlying, even a null one.
		return filter.isAll() || Objects.equals(filter.getContractId(), underlyingId);
	}

	public static boolean sameConid(ContractID a, ContractID b) {
		return areEqual(a, b);
	}

	/** Whether the plots may offer a choice of beta reference for the contract. */
	public static boolean isBetaSelectable(ContractID contractId) {
		// Both the feature switch and a valid contract id are needed.
		return FeatureFlags.isBetaReferenceEnabled() && ContractID.isValidConId(contractId);
	}

	/** The label under which the price type is written into the risk tables. */
	public static String getPriceTypeLabel(MarkPriceType type) {
		// The enum constant's name is used, not a translated text; type must not be null.
		return type.name();
	}

	// ---- fonts and menus

	/**
	 * Gives the component and everything inside it the user's fonts: the bold font to the texts
	 * shown bold, the plain font to the others.
	 */
	public static void applyFonts(Component component, Font plain, Font bold) {
		// Boldness is read from the font the component has now, so only a component that is
		// already bold gets the bold font; a component with no font gets the plain one.
		final Font current = component.getFont();
		component.setFont(current != null && current.isBold() ? bold : plain);
		// A titled border's title always gets the bold font.
		if (component instanceof JComponent && ((JComponent) component).getBorder() instanceof TitledBorder) {
			((TitledBorder) ((JComponent) component).getBorder()).setTitleFont(bold);
		}
		// A JMenu keeps its items in its popup rather than as children, so they are reached
		// through getMenuComponents; the Container pass below then covers its direct children.
		if (component instanceof JMenu) {
			for (Component item : ((JMenu) component).getMenuComponents()) {
				applyFonts(item, plain, bold);
			}
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				applyFonts(child, plain, bold);
			}
		}
	}

	public static void applyFonts(Component component) {
		// Uses FontMgr's BASE and BASE_BOLD fonts; refreshFonts, updateFont, apply, refreshFont,
		// applyFont and prepareMenu all end here.
		applyFonts(component, FontType.BASE.getFont(), FontType.BASE_BOLD.getFont());
	}

	public static void refreshFonts(Component component) {
		applyFonts(component);
	}

	public static void updateFont(Component component) {
		applyFonts(component);
	}

	public static void apply(Component component) {
		applyFonts(component);
	}

	public static void refreshFont(Component component) {
		applyFonts(component);
	}

	/** Gives the menu's items the user's fonts before the menu shows. */
	public static void prepareMenu(JPopupMenu menu) {
		applyFonts(menu);
	}

	public static void applyStyle(JPopupMenu menu) {
		prepareMenu(menu);
	}

	public static void apply(JPopupMenu menu) {
		prepareMenu(menu);
	}

	/** Rows as high as a line of the table's font. */
	public static void updateRowHeight(JTable table) {
		final FontMetrics metrics = table.getFontMetrics(table.getFont());
		// Adds two pixels to the font's line height, so a line height of 16 gives rows 18 pixels
		// high.
		table.setRowHeight(metrics.getHeight() + 2);
	}

	/** The size a cell of the list needs for its widest item in the font. */
	public static Dimension cellSize(ListModel<?> model, FontTypeIf fontType) {
		return FontTools.calculateComboOrListSize(fontType, 0, model);
	}

	/** Gives the buttons one size, the largest of theirs. */
	public static void setButtonFonts(boolean reset, JButton... buttons) {
		equalizeButtons(reset, buttons);
	}

	/** Gives the panel's components one size, the largest of theirs, as the font now needs. */
	public static void applyLayoutSpec(JPanel panel) {
		// Only direct JComponent children are collected, and nested ones keep their sizes. The
		// sizes are recomputed (reset true) before they are made equal, and then the panel is laid
		// out again.
		final List<JComponent> components = new ArrayList<JComponent>();
		for (Component child : panel.getComponents()) {
			if (child instanceof JComponent) {
				components.add((JComponent) child);
			}
		}
		equalizeButtons(true, components.toArray(new JComponent[0]));
		relayout(panel);
	}

	/** A label that shows the icon and runs the task when clicked. */
	public static JLabel createIconLabel(Icon icon, final Runnable task) {
		final JLabel label = new JLabel(icon);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Any click runs the task on the event dispatch thread, whatever the button or
				// click count; task must not be null.
				task.run();
			}
		});
		return label;
	}

	/** The option pane shows its text centred. */
	public static void center(JOptionPane pane) {
		// Only a String message is replaced by a centred JLabel; a component or any other message
		// is left as it is.
		if (pane.getMessage() instanceof String) {
			pane.setMessage(new JLabel((String) pane.getMessage(), SwingConstants.CENTER));
		}
	}

	public static Border panelBorder() {
		return getEditorBorder();
	}

	public static String wrapHtml(String text) {
		return toHtml(text);
	}

	public static Dimension scaledDimension(int width, int height) {
		return scaledSize(width, height);
	}

	/** The window of the portfolio window's context. */
	public static java.awt.Window getFrame(RiskNavContext context) {
		return windowOf(context);
	}

	/**
	 * A small window that shows the text under the title while a portfolio closes; the task runs
	 * once the window is disposed.
	 */
	public static JFrame createDialog(String title, String text, final Runnable onComplete) {
		final JFrame frame = new JFrame(title);
		final JLabel label = new JLabel(text, SwingConstants.CENTER);
		label.setBorder(BorderFactory.createEmptyBorder(12, 24, 12, 24));
		frame.getContentPane().add(label);
		// The window's own close button does nothing, and windowClosed fires only after dispose.
		// onComplete therefore runs once the caller disposes the frame. The frame is packed here
		// but not shown.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				if (onComplete != null) {
					onComplete.run();
				}
			}
		});
		frame.pack();
		return frame;
	}

	/** Shows an error whose text names the arguments after the first, under the first as title. */
	public static void showError(Object source, Object[] args) {
		// Args ["Save", "file", 3] give the title Save and the text "file 3", and an empty array
		// gives no title and an empty text. The dialog is modal and parented to the main frame.
		final String title = args.length > 0 ? String.valueOf(args[0]) : null;
		final StringBuilder text = new StringBuilder();
		for (int i = 1; i < args.length; i++) {
			text.append(i > 1 ? " " : "").append(args[i]);
		}
		JOptionPane.showMessageDialog(DialogFactory.getMainFrame(), text.toString(), title, JOptionPane.ERROR_MESSAGE);
	}

	// ---- tasks

	public static void scheduleOnEdt(Runnable task, Long delayMillis) {
		// A null delay counts as 0, so the task is queued at once.
		runLater(task, delayMillis == null ? 0L : delayMillis.longValue());
	}

	public static void scheduleLater(Runnable task, Long delayMillis) {
		scheduleOnEdt(task, delayMillis);
	}

	public static void scheduleOnce(Runnable task, Long delayMillis) {
		scheduleOnEdt(task, delayMillis);
	}

	/** Runs the task on the event dispatch thread while the host's session is still the given one. */
	public static void runInUiThreadForSession(final Runnable task, final long sessionId) {
		runLater(() -> {
			// The session is compared when the task reaches the event dispatch thread, not when it
			// is posted, so a session change in between drops the task without notice.
			if (Directory.getInstance().getSessionIdWeakLocking() == sessionId) {
				task.run();
			}
		}, 0L);
	}

	// ---- report of used features, scoped

	/** Reports a feature under the what-if (CR) or the real portfolio's (RN) prefix. */
	public static void markFeature(boolean whatIf, String featureKey, boolean value) {
		// The key sent is the prefix, a dot, then featureKey, with the value "true" or "false".
		final String prefix = whatIf ? RiskNavFeatures.PREFIX_CR : RiskNavFeatures.PREFIX_RN;
		RiskNavFeatures.getInstance().reportFeature(prefix + "." + featureKey, String.valueOf(value));
	}

	public static void applyMenu(boolean whatIf, String featureKey, boolean value) {
		markFeature(whatIf, featureKey, value);
	}

	public static void setPlotOption(boolean whatIf, String featureKey, boolean value) {
		markFeature(whatIf, featureKey, value);
	}

	public static void setScopedFlag(boolean whatIf, String featureKey, boolean value) {
		markFeature(whatIf, featureKey, value);
	}

	/** Reports the showing of a view. */
	public static void logView(String view) {
		logEvent(view);
	}

	/** Reports a feature whose use was held back until now. */
	public static void discard(String featureKey) {
		logEvent(featureKey);
	}

	// ---- settings, streams, lists

	public static boolean getBooleanProperty(String name, boolean defaultValue) {
		return RiskNavUtil.getBooleanProperty(name, defaultValue);
	}

	/** The rest of the stream as text (UTF-8). */
	public static String readFully(InputStream in) throws IOException {
		// Reads to the end of the stream and decodes the bytes as UTF-8; readAllBytes leaves the
		// stream open, so the caller closes it.
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	public static <T> List<T> toList(T first, Stream<? extends T> rest) {
		return prepend(first, rest);
	}

	// ---- the portfolios

	/** The what-if portfolio of the window, if it shows one. */
	public static Optional<VirtualPortfolioIf> getVirtualPortfolio(RiskNavContext context) {
		// A null context, a null portfolio session or a null inner portfolio gives an empty
		// Optional, and so does a portfolio that is not a what-if one.
		final Portfolio session = context == null ? null : context.getPortfolio();
		final Object portfolio = session == null ? null : session.getPortfolio();
		return portfolio instanceof VirtualPortfolioIf ? Optional.of((VirtualPortfolioIf) portfolio) : Optional.empty();
	}

	/** The margin snapshot of a what-if portfolio's study can be saved. */
	public static boolean isMarginSnapshotEnabled(Portfolio portfolio) {
		return portfolio != null && portfolio.isVirtual();
	}

	/** The host, or null once the plug-in's adapter is gone. */
	public static RiskNavHost getActiveHost() {
		// The adapter is checked first, so a missing adapter gives null instead of getHost failing
		// on it.
		return Directory.getInstance().getRiskNavAdapter() == null ? null : getHost();
	}

	public static RiskNavHost getRiskApp() {
		return getHost();
	}

	public static RiskNavHost portfolios() {
		return getHost();
	}

	public static RiskNavHost getScanRegistry() {
		return getHost();
	}

	public static RiskNavHost getPositionSelector() {
		return getHost();
	}

	/** The contracts the price scans registered. */
	public static TpsRegistry getContractCache() {
		return getTpsRegistry();
	}

	public static TpsRegistry getContractSource() {
		return getTpsRegistry();
	}

	public static FormatToolsIf getFormatters() {
		return getFormats();
	}

	public static FormatToolsIf getDateFormats() {
		return getFormats();
	}

	public static FormatToolsIf getFormatFactory() {
		return getFormats();
	}

	/** The host's UI tools. */
	public static GuiToolsIf getGuiTools() {
		return Directory.getInstance().getIaAdapter().getGuiTools();
	}

	/** Report columns and their display may be changed unless the portfolio is read only. */
	public static boolean isEnabledFor(Portfolio portfolio) {
		return portfolio != null && !portfolio.isReadOnly();
	}

	/** The host, which tells whether its feed is available. */
	public static RiskNavHost getConnectionStatus() {
		return getHost();
	}

	public static Dimension sizeOf(ComboBoxModel<?> model) {
		return preferredSize(model);
	}

	/** The items as a set of the enum type, in the enum's order. */
	public static <E extends Enum<E>> EnumSet<E> toSet(Collection<E> items, Class<E> type) {
		// The element type is passed explicitly, so an empty collection still works; duplicates
		// collapse, and iteration follows the enum's declaration order.
		final EnumSet<E> set = EnumSet.noneOf(type);
		set.addAll(items);
		return set;
	}

	public static void track(boolean whatIf, String featureKey, boolean value) {
		markFeature(whatIf, featureKey, value);
	}

	/** Reports the use of a feature under the what-if (CR) or the real portfolio's (RN) prefix. */
	public static void recordEvent(boolean whatIf, String featureKey) {
		// The value reported is always true.
		markFeature(whatIf, featureKey, true);
	}

	public static void localize(JPopupMenu menu) {
		prepareMenu(menu);
	}

	public static void applyFont(Component component) {
		applyFonts(component);
	}

	/** Writes the lines to the program's log under the source. */
	public static void log(Object source, Object... lines) {
		LogWriter.Info(source, lines);
	}

	public static List<ContractID> toContractList(List<Object> values) {
		return conIdsFromMeasures(values);
	}

	/** The contract's label as text of an html label (its markup characters escaped). */
	public static String getLabelOf(String label) {
		// & is replaced first, so the entities added for < and > are not escaped again: A<B&C
		// becomes A&lt;B&amp;C.
		return label == null ? null : label.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The text, or the empty text for none. */
	public static String formatValue(String value) {
		return value == null ? "" : value;
	}

	/** The beta of the contract against the reference contract (a manual one first); null when unknown. */
	public static Double lookupValue(ContractID reference, ContractID contractId) {
		// A null reference gives null without a lookup; otherwise the beta comes from the position
		// that ContractLookup finds for the contract.
		final ContractPosition position = reference == null ? null : ContractLookup.lookup(contractId);
		return position == null ? null : position.getBeta(reference);
	}

	/** Removes the positions from the what-if portfolio the report shows; a combo by its combo conid. */
	public static void removePositions(OlapModel model, List<ComboTuple> positions) {
		final PortfolioIf portfolio = model.getSession().getPortfolioAnalysis().getPortfolio();
		// Only a what-if portfolio is changed; for any other portfolio, or a null list, nothing
		// happens.
		if (!(portfolio instanceof VirtualPortfolioIf) || positions == null) {
			return;
		}
		for (ComboTuple position : positions) {
			LogWriter.Info(Messages.class, "Remove position", position.b());
			// A position with a combo key is removed by the text of b(), and any other position by
			// its contract id; each removal is logged before it is made.
			if (position.getComboKeyId() != null) {
				getTrader().removeSelectedPosition((VirtualPortfolioIf) portfolio, position.b().toString());
			} else {
				getTrader().removeSelectedPosition((VirtualPortfolioIf) portfolio, position.getContractId());
			}
		}
	}
}
