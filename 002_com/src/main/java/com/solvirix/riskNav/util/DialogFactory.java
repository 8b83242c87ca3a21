/*
 * Static helpers for the Swing side. Texts go through Messages, colours are read from UIManager
 * once when the class initializes, and the factories build buttons, check boxes, combo boxes,
 * icons, dialog builders and JOptionPane messages around them. Many public methods are alternative
 * names that forward to one implementation: the text lookups end in translate, and the dialog
 * builders in createDialogBuilder and createBuilder. Because the colour fields are static final, a
 * look and feel set after the class loads is not reflected in them. The class holds no state
 * beyond these constants and the single instance handed out by getInstance.
 */
package com.solvirix.riskNav.util;

import java.awt.Color;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;

import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.MappedButtonPanel.ButtonType;
import com.ib.jolt.gui.components.OverLayPopup;
import com.ib.jolt.gui.components.icons.AbstractArrowComponent;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.util.UIColorBag;
import com.ib.jolt.util.UIKeysColorBag;
import com.solvirix.pivot.icons.IconSet;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;

import riskenv.ia.gui.DialogBuilder;
import riskenv.ia.gui.FontAwareComboBoxBuilder;
import riskenv.ia.gui.ImageIconButtonBuilder;
import riskenv.ia.gui.LookAndFeelKeys.LFSize;
import riskenv.ia.gui.ToggleButtonBuilder;
import java.awt.Component;
import java.awt.Window;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import com.ib.jolt.gui.components.FontAwareComboBox;

import riskenv.Directory;

/**
 * Dialogs and their texts: the texts come from the language bundle (keys without the
 * "RiskNav." prefix).
 */
public class DialogFactory {

	/** The look and feel's colors of panels and table grids. */
	public static final Color BACKGROUND = UIManager.getColor("Panel.background");
	/**
	 * An alias of BACKGROUND; like the other colour aliases below, it holds the same object.
	 */
	public static final Color BACKGROUND_COLOR = BACKGROUND;
	/**
	 * Read from UIManager during class initialization; if the key is unset, UIManager gives null
	 * and the field stays null.
	 */
	public static final Color gridColor = UIManager.getColor("Table.gridColor");
	public static final Color borderColor = gridColor;

	private DialogFactory() {
	}

	/**
	 * Delegates to Messages.translate with the key as given.
	 */
	public static String translate(String key) {
		return Messages.translate(key);
	}

	/** Translates the key and fills the {n} placeholders with the arguments. */
	public static String translate(String key, String[] args) {
		// The cast hands args to the varargs parameter as the argument array itself, so args[0]
		// fills {0}, args[1] fills {1}, and so on.
		return Messages.getMessage(key, (Object[]) args);
	}

	/**
	 * This and the other one-argument lookups (getString, getMessage, message, get, getHintText,
	 * localize, getTitle) all return translate(key) unchanged.
	 */
	public static String getText(String key) {
		return translate(key);
	}

	public static String getString(String key) {
		return translate(key);
	}

	public static String getMessage(String key) {
		return translate(key);
	}

	public static String message(String key) {
		return translate(key);
	}

	public static String get(String key) {
		return translate(key);
	}

	public static String getHintText(String key) {
		return translate(key);
	}

	/**
	 * The two-argument forms (get, format, formatText, message, createMessage, formatMessage) all
	 * end in translate(key, args).
	 */
	public static String get(String key, String[] args) {
		return translate(key, args);
	}

	public static String format(String key, String[] args) {
		return translate(key, args);
	}

	public static String formatText(String key, String[] args) {
		return translate(key, args);
	}

	public static String message(String key, String[] args) {
		return translate(key, args);
	}

	public static String createMessage(String key, String[] args) {
		return translate(key, args);
	}

	// ---- dialogs

	/** The host's topmost window, the parent of dialogs that belong to no portfolio window. */
	public static Window getMainFrame() {
		// Asked on every call, so the window returned is whatever the adapter reports as topmost
		// at that moment.
		return Directory.getInstance().getIaAdapter().getTopmostWindow();
	}

	public static Window getMainWindow() {
		return getMainFrame();
	}

	/** The first of the titles, or the default title of a message dialog. */
	private static String titleOf(String[] titles) {
		// Only titles[0] is used; a null or empty array falls back to the look and feel's message
		// dialog title.
		return titles != null && titles.length > 0 ? titles[0] : UIManager.getString("OptionPane.messageDialogTitle");
	}

	public static void showMessage(Component parent, String message, String title, int messageType) {
		// Blocks until the user closes the message, as JOptionPane's modal dialogs do.
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	public static void showMessage(Component parent, String message, String title) {
		showMessage(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(Component parent, String message, String title) {
		showMessage(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarning(Component parent, String message, String[] titles) {
		showWarning(parent, message, titleOf(titles));
	}

	public static void showError(Component parent, String message, String title) {
		showMessage(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Component parent, String message, String[] titles) {
		showError(parent, message, titleOf(titles));
	}

	/** Asks the question with the option type's buttons and answers the option chosen. */
	public static int showConfirm(Component parent, String message, String title, int optionType) {
		// Returns JOptionPane's answer constant, such as YES_OPTION, or CLOSED_OPTION when the
		// window is closed without a choice.
		return JOptionPane.showConfirmDialog(parent, message, title, optionType);
	}

	public static String formatMessage(String key, String[] args) {
		return translate(key, args);
	}

	// ---- components

	public static JSplitPane createSplitPane(int orientation, boolean continuousLayout) {
		return new JSplitPane(orientation, continuousLayout);
	}

	/** A combo box of the items that takes the user's fonts. */
	@SafeVarargs
	public static <E> FontAwareComboBox<E> createComboBox(E... items) {
		// The varargs array becomes the model's items in the given order; DefaultComboBoxModel
		// selects the first item when there is one.
		return new FontAwareComboBox<E>(new DefaultComboBoxModel<E>(items));
	}

	// ---- colours of the theme

	/** Whether the look and feel paints dark panels. */
	public static final boolean darkTheme = AppServices.isDarkTheme();

	/**
	 * darkTheme above must stay declared before HIGHLIGHT_COLOR and ALTERNATE_ROW: static fields
	 * initialize in textual order, so a field declared after them would still read false when they
	 * are computed.
	 */
	public static final Color PANEL_BACKGROUND = BACKGROUND;
	public static final Color panelBackground = BACKGROUND;
	public static final Color defaultBackgroundColor = BACKGROUND;
	public static final Color tileBackground = BACKGROUND;
	/**
	 * The only background here not taken from the look and feel; it comes from RiskNavConstants.
	 */
	public static final Color darkBackground = RiskNavConstants.darkGrayColor;
	public static final Color textForeground = UIManager.getColor("Label.foreground");
	public static final Color GRID_COLOR = gridColor;
	public static final Color TABLE_BACKGROUND = UIManager.getColor("Table.background");
	public static final Color HEADER_BACKGROUND = UIManager.getColor("TableHeader.background");
	public static final Color HEADER_FOREGROUND = UIManager.getColor("TableHeader.foreground");
	public static final Color pivotBackground = TABLE_BACKGROUND;
	public static final Color columnHeaderBg = HEADER_BACKGROUND;
	public static final Color columnHeaderFg = HEADER_FOREGROUND;
	/**
	 * The header's focused colours reuse the table's selection colours.
	 */
	public static final Color columnHeaderFocusedBg = UIManager.getColor("Table.selectionBackground");
	public static final Color columnHeaderFocusedFg = UIManager.getColor("Table.selectionForeground");
	public static final Color columnHeaderGridColor = gridColor;
	/** Text shown in this colour stands out: snapshot values, daily P&L totals. */
	public static final Color HIGHLIGHT_COLOR = darkTheme ? RiskNavConstants.orangeColor : RiskNavConstants.blueColor;
	/** Background of a pressed toggle, and of one not pressed. */
	public static final Color colorSelected = UIManager.getColor("Button.select");
	public static final Color colorBackground = BACKGROUND;
	/** Every second row of a list or table is shaded in this colour. */
	private static final Color ALTERNATE_ROW = darkTheme ? BACKGROUND.brighter() : RiskNavConstants.offWhiteColor;

	/** The colours of the look and feel as one scheme; popups take the same. */
	public static final UIColorBag colorScheme = UIColorBag.of(null);
	public static final UIColorBag POPUP_COLORS = UIColorBag.of(colorScheme);

	/** Height of a popup panel in widths of the letter N of its font. */
	public static final double heightRatio = 1.5;

	/** Whether the buttons take greyed icons of their own when disabled (they show their icon as is). */
	public static final boolean useDisabledIcons = false;
	/**
	 * Mirrors useDisabledIcons, so both read false.
	 */
	public static final boolean disabledIconsSupported = useDisabledIcons;

	/** Mode of an overlay popup: placed over its parent. */
	public static final Object DEFAULT_MODE = null;

	/** Styles of the flat check boxes. */
	public static final String FLAT_BOX_STYLE = "flatBox";
	/**
	 * The same string as FLAT_BOX_STYLE; onOfFlatBox builds the same box whichever style it
	 * receives.
	 */
	public static final String FLAT_STYLE = FLAT_BOX_STYLE;

	/** The panels show a header label above their contents. */
	public static boolean useHeaderLabel() {
		// Always true.
		return true;
	}

	/** The colours of the look and feel under the keys the mapping names. */
	public static UIKeysColorBag.StringMap getColorMapping(String mapping) {
		// Each String key whose default value is a Color maps to itself; keys of other types, and
		// keys with values that are not colours, are left out.
		final UIKeysColorBag.StringMap map = new UIKeysColorBag.StringMap();
		for (Object key : UIManager.getDefaults().keySet()) {
			if (key instanceof String && UIManager.get(key) instanceof Color) {
				map.put((String) key, (String) key);
			}
		}
		return map;
	}

	// ---- rows and cells

	/** Every second row is shaded. */
	public static void setRowBackground(JComponent component, int row) {
		// Setting opaque first makes Swing paint the background; a component that is not opaque
		// leaves it unpainted.
		component.setOpaque(true);
		// Row 0 and the other even rows take the table background, odd rows the alternate shade;
		// row 3 gives 3 % 2 = 1, so it is shaded.
		component.setBackground(row % 2 == 0 ? TABLE_BACKGROUND : ALTERNATE_ROW);
	}

	public static void styleRow(JComponent component, int row) {
		setRowBackground(component, row);
	}

	/** The renderer is as high as a line of its font. */
	public static void fitRowHeight(JComponent renderer, int row) {
		final Dimension size = renderer.getPreferredSize();
		// Only the height is replaced, by the font's line height plus 2 pixels, and the preferred
		// width stays as computed; a 15-pixel line gives 17.
		size.height = renderer.getFontMetrics(renderer.getFont()).getHeight() + 2;
		renderer.setPreferredSize(size);
	}

	/** Height of a grid row: the given height, or a line of the cell's font when that is higher. */
	public static int cellHeight(Component component, Object value, String format, int rowHeight) {
		// For example, rowHeight 16 and a 15-pixel line give max(16, 17) = 17, while rowHeight 20
		// gives 20.
		return Math.max(rowHeight, component.getFontMetrics(component.getFont()).getHeight() + 2);
	}

	/** Row header cells of the grid are drawn in the header colours. */
	public static void styleCell(Component component, Object value, String memberId, int isRowHeader) {
		// Any non-zero value counts as a row header; at zero the component keeps its colours.
		if (isRowHeader != 0) {
			component.setBackground(columnHeaderBg);
			component.setForeground(columnHeaderFg);
		}
	}

	public static void installTableDefaults(JTable table) {
		table.setGridColor(GRID_COLOR);
		table.setBackground(TABLE_BACKGROUND);
		// Fills the viewport, so a short table still shows its background below the last row.
		table.setFillsViewportHeight(true);
	}

	// ---- icons

	/** The icon of the key, scaled to the size in pixels. */
	public static Icon loadIcon(String key, int size) {
		final ImageIcon icon = IconRegistry.loadIcon(key);
		// An icon that is already square at the requested size is returned as is; otherwise the
		// image is scaled, so a 32x32 icon asked for at 16 becomes a new 16x16 ImageIcon, and a
		// non-square icon is always scaled to size by size.
		if (icon.getIconWidth() == size && icon.getIconHeight() == size) {
			return icon;
		}
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	// ---- buttons and boxes

	/** Builds a button with the translated text, its action and the user's font. */
	public static final class ButtonBuilder {
		/**
		 * A message key, translated in build, not display text.
		 */
		private final String text;
		private final Icon icon;
		/**
		 * Optional; build adds it only when it is set, and each call of action replaces the
		 * previous listener.
		 */
		private ActionListener action;
		private boolean iconOnly;

		ButtonBuilder(String text, Icon icon) {
			this.text = text;
			this.icon = icon;
		}

		public ButtonBuilder action(ActionListener action) {
			this.action = action;
			return this;
		}

		/** The button shows its icon without text or border. */
		public ButtonBuilder iconOnly() {
			this.iconOnly = true;
			return this;
		}

		public JButton build() {
			// No text when iconOnly is set or no key was given; the icon, possibly null, is passed
			// either way.
			final JButton button = new JButton(iconOnly || text == null ? null : translate(text), icon);
			FontType.BASE.applyFont(button);
			if (iconOnly) {
				// Without a border or content fill, only the icon is painted.
				button.setBorderPainted(false);
				button.setContentAreaFilled(false);
			}
			if (action != null) {
				button.addActionListener(action);
			}
			return button;
		}
	}

	public static ButtonBuilder button(String textKey) {
		return new ButtonBuilder(textKey, null);
	}

	public static ButtonBuilder createButton(String textKey) {
		return button(textKey);
	}

	public static ButtonBuilder createButtonBuilder(String textKey) {
		return button(textKey);
	}

	/** A button in the font given, the colour (if any) as its background and the icon (if any); small ones have small margins. */
	public static JButton createButton(FontTypeIf fontType, LFSize size, Color color, Icon icon) {
		final JButton button = new JButton(icon);
		button.setFont(fontType.getFont());
		if (color != null) {
			button.setBackground(color);
		}
		if (size == LFSize.SMALL) {
			// Top and bottom 1, left and right 4 pixels; other sizes keep the look and feel's
			// margin.
			button.setMargin(new Insets(1, 4, 1, 4));
		}
		return button;
	}

	public static ButtonBuilder iconButton() {
		return new ButtonBuilder(null, null);
	}

	/** A button of the icon scaled with the font, with the translated text as tooltip. */
	public static ImageIconButtonBuilder createIconButtonBuilder(FontTypeIf fontType, IconSet icons, String tooltipKey) {
		// The tooltip key is translated here, before the builder makes the button.
		return new ImageIconButtonBuilder(fontType, icons).tooltip(translate(tooltipKey));
	}

	public static ImageIconButtonBuilder createIconButtonBuilder(FontTypeIf fontType, ImageIcon icon) {
		return new ImageIconButtonBuilder(fontType, icon);
	}

	public static ImageIconButtonBuilder newButtonBuilder(FontTypeIf fontType, ImageIcon icon, String tooltipKey) {
		return new ImageIconButtonBuilder(fontType, icon).tooltip(translate(tooltipKey));
	}

	public static ToggleButtonBuilder toggle(String textKey) {
		// The key is translated here, so ToggleButtonBuilder gets display text.
		return new ToggleButtonBuilder(translate(textKey));
	}

	public static <T> FontAwareComboBoxBuilder<T> forType(Class<T> itemType) {
		// Combo boxes built this way take the COMBO_OR_LIST font type.
		return new FontAwareComboBoxBuilder<T>(itemType).fontType(FontType.COMBO_OR_LIST);
	}

	public static <T> FontAwareComboBoxBuilder<T> comboBoxBuilder(Class<T> itemType) {
		return forType(itemType);
	}

	/** Builds a flat check box: no border, no painted background, the user's font. */
	public static final class CheckBoxBuilder {
		private final String text;

		CheckBoxBuilder(String text) {
			this.text = text;
		}

		public JCheckBox build() {
			// Unlike ButtonBuilder, the text is used as given, not translated.
			final JCheckBox box = new JCheckBox(text);
			// Not opaque, so the parent's background shows through the box.
			box.setOpaque(false);
			box.setBorderPainted(false);
			FontType.BASE.applyFont(box);
			return box;
		}
	}

	/**
	 * Every box comes from the same CheckBoxBuilder, whatever the style.
	 */
	public static CheckBoxBuilder onOfFlatBox(String text, String style) {
		return new CheckBoxBuilder(text);
	}

	public static CheckBoxBuilder builder() {
		return new CheckBoxBuilder(null);
	}

	public static DialogFactory getInstance() {
		// INSTANCE is declared further down but is set when the class initializes, before any call
		// can reach here.
		return INSTANCE;
	}

	public static DialogFactory components() {
		return INSTANCE;
	}

	private static final DialogFactory INSTANCE = new DialogFactory();

	/** The arrow of a popup button, in the colours given and the font's size. */
	public static AbstractArrowComponent createArrowComponent(FontTypeIf fontType, Color background, Color foreground) {
		// An empty anonymous subclass gives an instance; none of the arrow's drawing is
		// overridden.
		final AbstractArrowComponent arrow = new AbstractArrowComponent() {
			private static final long serialVersionUID = 1L;
		};
		arrow.setFont(fontType.getFont());
		arrow.setBackground(background);
		arrow.setForeground(foreground);
		return arrow;
	}

	/** The buttons of a dialog's button row; compact ones have small margins. */
	public static Map<ButtonType, JButton> createButtons(boolean compact, ButtonType... types) {
		// EnumMap keeps the buttons in ButtonType declaration order, not the order of types; a
		// type given twice keeps only its last button.
		final Map<ButtonType, JButton> buttons = new EnumMap<ButtonType, JButton>(ButtonType.class);
		for (ButtonType type : types) {
			// Only OK, APPLY and CANCEL have a text key; any other type gets a button with empty
			// text.
			final String key = type == ButtonType.OK ? "OK" : type == ButtonType.APPLY ? "Apply" : type == ButtonType.CANCEL ? "Cancel" : null;
			final JButton button = new JButton(key == null ? "" : translate(key));
			FontType.BASE.applyFont(button);
			if (compact) {
				button.setMargin(new Insets(1, 4, 1, 4));
			}
			buttons.put(type, button);
		}
		return buttons;
	}

	// ---- dialog builders

	/** A builder of a dialog around the content, its title and description given as texts. */
	@SuppressWarnings("rawtypes")
	public static DialogBuilder createBuilder(BasicDialogContent content, String title, String description,
			ActionListener ok, ActionListener cancel) {
		// getMainFrame goes in as a method reference, not as a window, so the lookup runs whenever
		// the builder calls it.
		final DialogBuilder builder = new ButtonDialogBuilder(DialogFactory::getMainFrame, new DefaultComponentFactory(), null,
				FontType.BASE, false).content(content).title(title).description(description);
		// Null listeners are not passed on: builder.ok and builder.cancel are called only for
		// listeners that exist.
		if (ok != null) {
			builder.ok(ok);
		}
		if (cancel != null) {
			builder.cancel(cancel);
		}
		return builder;
	}

	/** A builder of a dialog around the content, its title and description given by their keys. */
	@SuppressWarnings("rawtypes")
	public static DialogBuilder createDialogBuilder(BasicDialogContent content, String titleKey, String descriptionKey,
			ActionListener ok, ActionListener cancel) {
		// Null keys stay null instead of being translated; other keys are translated before
		// createBuilder takes them as texts.
		return createBuilder(content, titleKey == null ? null : translate(titleKey),
				descriptionKey == null ? null : translate(descriptionKey), ok, cancel);
	}

	@SuppressWarnings("rawtypes")
	public static DialogBuilder createDialogBuilder(BasicDialogContent content, String titleKey, String descriptionKey,
			ActionListener ok) {
		// No cancel listener; createDialog and builder below forward here the same way.
		return createDialogBuilder(content, titleKey, descriptionKey, ok, null);
	}

	@SuppressWarnings("rawtypes")
	public static DialogBuilder createDialog(BasicDialogContent content, String titleKey, String descriptionKey,
			ActionListener ok, ActionListener cancel) {
		return createDialogBuilder(content, titleKey, descriptionKey, ok, cancel);
	}

	@SuppressWarnings("rawtypes")
	public static DialogBuilder createDialog(BasicDialogContent content, String titleKey, String descriptionKey,
			ActionListener ok) {
		return createDialogBuilder(content, titleKey, descriptionKey, ok, null);
	}

	@SuppressWarnings("rawtypes")
	public static DialogBuilder builder(BasicDialogContent content, String titleKey, String descriptionKey,
			ActionListener ok, ActionListener cancel) {
		return createDialogBuilder(content, titleKey, descriptionKey, ok, cancel);
	}

	@SuppressWarnings("rawtypes")
	public static DialogBuilder builder(BasicDialogContent content, String titleKey, String descriptionKey,
			ActionListener ok) {
		return createDialogBuilder(content, titleKey, descriptionKey, ok, null);
	}

	/** A dialog whose choice is required (only OK) or may be cancelled; its title is given as text. */
	@SuppressWarnings("rawtypes")
	public static DialogBuilder createOptionDialogBuilder(boolean required, BasicDialogContent content, String title,
			String description, ActionListener ok, ActionListener cancel) {
		final DialogBuilder builder = createBuilder(content, title, description, ok, cancel);
		// A required choice keeps OK as the only button in the order; otherwise the builder is
		// returned as createBuilder made it.
		return required ? builder.buttonOrder(ButtonType.OK) : builder;
	}

	// ---- messages

	public static String localize(String key) {
		return translate(key);
	}

	public static String getTitle(String key) {
		return translate(key);
	}

	public static void showErrorDialog(Component parent, String message, String[] titles) {
		showError(parent, message, titles);
	}

	/** Asks the question with the option type's buttons; a null title shows the default one. */
	public static int showConfirmDialog(Component parent, String message, String title, int optionType) {
		// A null title falls back to the look and feel's option pane title.
		return JOptionPane.showConfirmDialog(parent, message,
				title == null ? UIManager.getString("OptionPane.titleText") : title, optionType);
	}

	/** Asks Yes or No; the answer's listener (either may be null) is told. */
	public static void showConfirmDialog(Component parent, String message, String title, ActionListener onYes, ActionListener onNo) {
		int answer = showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
		// Anything but YES_OPTION, including closing the dialog, goes to onNo.
		ActionListener listener = answer == JOptionPane.YES_OPTION ? onYes : onNo;
		// ActionEvent needs a non-null source, so the source falls back from the parent to the
		// title and then to this class; the title also becomes the command string.
		if (listener != null)
			listener.actionPerformed(new ActionEvent(parent != null ? parent : title != null ? title : DialogFactory.class, ActionEvent.ACTION_PERFORMED, title));
	}

	/** Shows the message once for the user: the key is kept in the settings once shown. */
	public static void showInfoOnce(RiskNavContext context, String key, String title, String message) {
		final ConfigManager settings = ConfigManager.instance.get();
		// Defaults to false, so a key that was never stored counts as not yet shown.
		if (settings.getGlobalBoolean(key, false)) {
			return;
		}
		// The key is stored before the dialog opens, so a call that comes while the dialog is
		// still open finds it set and returns.
		settings.setGlobalProperty(key, Boolean.TRUE.toString());
		// context is used only for the parent window, after the key has been stored.
		JOptionPane.showMessageDialog(context.getWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the text over the window with a button that runs the action; the name keys the popup.
	 * Null when the window has no layered pane to show it in.
	 */
	public static OverLayPopup showOverlayPopup(Window window, String text, ActionListener action, String name) {
		// Only a window with a root pane can hold the overlay; for any other window the method
		// returns before building anything.
		if (!(window instanceof RootPaneContainer)) {
			return null;
		}
		// The dialog only carries the name and the panel; OverLayPopup shows it over the window at
		// its lowest layer.
		final JDialog holder = new JDialog(window);
		holder.setName(name);
		final JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// The text goes through Messages.toHtml before it is put in the label.
		panel.add(new JLabel(Messages.toHtml(text)), BorderLayout.CENTER);
		final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
		// The given action is the only listener the button gets here.
		ok.addActionListener(action);
		panel.add(ok, BorderLayout.SOUTH);
		holder.setContentPane(panel);
		holder.pack();
		return OverLayPopup.createAndShowDialog(holder, window, OverLayPopup.LOWEST_OVERLAYER, DEFAULT_MODE);
	}
}
