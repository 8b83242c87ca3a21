/*
 * Holds one shared object that hands out the host's font types, turns the base font size into html
 * sizes and scaled pixel sizes, and builds buttons and menu items set in those fonts. Every public
 * font-type constant resolves to one of a few Style objects over the host's FontType values, and
 * each Style reads the font again on every call instead of keeping it. When the host reports a
 * font change, onFontChanged first pushes the new size into FontMgr and only then tells the
 * registered listeners, so a listener that reads any font type during the callback already sees
 * the new size. The many static getters are aliases that return the same instance or the same
 * constants.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.icons.ImageIconMenuItem;
import com.ib.jolt.gui.fonts.FontChangeListenerIf;
import com.ib.jolt.gui.fonts.FontMgrIf;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;

/**
 * The plug-in's access to the host's fonts: the font types of its panels, dialogs and menus (all
 * following the user's base font size), the menu items and buttons built in those fonts, the html
 * font sizes of tooltips and labels, and the listeners told when the user changes the font.
 */
public class MenuItemFactory implements FontChangeListenerIf {

   /** The font size the pixel sizes of the panels are given for. */
   private static final int REFERENCE_FONT_SIZE = 12;

   /**
    * The only instance, since the constructor is private; every accessor returns this object, so
    * listeners added through any of them share one list.
    */
   private static final MenuItemFactory INSTANCE = new MenuItemFactory();

   /**
    * A zero-length array returned by sentinel, checkState and getBranchFlags; all three return
    * this same array object on every call.
    */
   private static final RiskNavConstants[] FLAGS = new RiskNavConstants[0];

   /** A font type of the host following the base font size. */
   public static final class Style implements FontTypeIf {
      /**
       * The host font type this style delegates to; getFont asks it each time, so a size set
       * through FontMgr shows at the next call.
       */
      private final FontType type;

      Style(FontType type) {
         this.type = type;
      }

      @Override
      public Font getFont() {
         return type.getFont();
      }

      /**
       * Applies this style's current font to the component tree under root through FontTools, with
       * null for its two further arguments.
       */
      public void updateFontOnComponents(Container root) {
         FontTools.updateFontOnComponents(root, getFont(), null, null);
      }
   }

   /** A component carrying the base font, for the builders that take their font from a component. */
   public static final class FontComponent extends JLabel implements FontTypeIf {
      /**
       * May be null, in which case getFont falls back to the label's own font.
       */
      private final FontType type;

      FontComponent(FontType type) {
         this.type = type;
      }

      @Override
      public Font getFont() {
         // The null check also covers calls made while JLabel's constructor is still running: the
         // field is only assigned after super returns, so type is null then and the inherited font
         // is used.
         return type == null ? super.getFont() : type.getFont();
      }
   }

   /**
    * Every public constant below is one of these four objects or TEXT, so two names with the same
    * style return the same font; for example, DIALOG_TITLE and headerStyle are both BOLD.
    */
   private static final Style BASE = new Style(FontType.BASE);
   private static final Style BOLD = new Style(FontType.BASE_BOLD);
   private static final Style SMALL = new Style(FontType.BASE_MINUS_1);
   private static final Style LIST = new Style(FontType.COMBO_OR_LIST);

   /**
    * All these names are aliases; pointing one at a different Style changes only the callers of
    * that name.
    */
   public static final FontTypeIf FONT_TYPE = BASE;
   public static final FontTypeIf DEFAULT_FONT_TYPE = BASE;
   public static final FontTypeIf DEFAULT_FONT = BASE;
   public static final FontTypeIf DEFAULT_STYLE = BASE;
   public static final FontTypeIf DEFAULT_OPTIONS = BASE;
   public static final FontTypeIf LABEL_FONT_TYPE = BASE;
   public static final FontTypeIf LABEL_FONT = BASE;
   public static final FontTypeIf PANEL_FONT_TYPE = BASE;
   public static final FontTypeIf PANEL_FONT = BASE;
   public static final FontTypeIf DIALOG_LABEL = BASE;
   public static final FontTypeIf DIALOG_FONT = BASE;
   public static final FontTypeIf DIALOG_FONT_TYPE = BASE;
   public static final FontTypeIf DIALOG_BORDER = BASE;
   public static final FontTypeIf DIALOG_CONTENT_SETTINGS = BASE;
   public static final FontTypeIf DIALOG_TITLE = BOLD;
   public static final FontTypeIf CONTENT_STYLE = BASE;
   public static final FontTypeIf HEADER_STYLE = BOLD;
   public static final FontTypeIf MENU_FONT_TYPE = BASE;
   public static final FontTypeIf BUTTON_FONT_TYPE = BASE;
   public static final FontTypeIf TEXT = new Style(FontType.FIXED_BASE);
   public static final FontTypeIf ICON_SIZE = BASE;
   public static final FontTypeIf SUMMARY_ICON = BASE;
   public static final FontTypeIf FACTORY = BASE;
   public static final FontTypeIf STANDARD = BASE;
   public static final FontTypeIf DIALOG = BASE;
   public static final FontTypeIf ICON = BASE;

   public static final FontTypeIf fontSource = BASE;
   public static final FontTypeIf baseFontSource = BASE;
   public static final FontTypeIf emphasisFontSource = BOLD;
   public static final FontTypeIf hintFontSource = SMALL;
   public static final FontTypeIf categoryFontSource = BOLD;
   /**
    * The only FontComponent; getFrameContext exposes its getFont, so windows following that
    * manager get BASE's font.
    */
   public static final FontComponent baseComponent = new FontComponent(FontType.BASE);
   public static final FontTypeIf defaultComponent = BASE;
   public static final FontTypeIf defaultFontType = BASE;
   public static final FontTypeIf fontType = BASE;
   public static final FontTypeIf panelFont = BASE;
   public static final FontTypeIf popupFontType = BASE;
   public static final FontTypeIf contentStyle = BASE;
   public static final FontTypeIf buttonStyle = BASE;
   public static final FontTypeIf buttonFontType = BASE;
   public static final FontTypeIf bodyStyle = BASE;
   public static final FontTypeIf plainFont = BASE;
   public static final FontTypeIf titleFont = BOLD;
   public static final FontTypeIf titleFontType = BOLD;
   public static final FontTypeIf titleStyle = BOLD;
   public static final FontTypeIf headerStyle = BOLD;
   public static final FontTypeIf highlightFont = BOLD;
   public static final FontTypeIf boldFont = BOLD;
   public static final FontTypeIf menuItem = BASE;
   public static final FontTypeIf menuFonts = BASE;
   public static final FontTypeIf baseItem = BASE;
   public static final FontTypeIf listFontType = LIST;
   public static final FontTypeIf comboFont = LIST;
   public static final FontTypeIf tableFont = BASE;
   public static final FontTypeIf labelFontApplier = BASE;
   public static final FontTypeIf fontManager = BASE;
   public static final FontTypeIf fonts = BASE;
   public static final FontTypeIf iconSize = BASE;
   public static final FontTypeIf iconFont = BASE;
   public static final FontTypeIf hintFont = SMALL;
   public static final FontTypeIf timeStampFontType = SMALL;
   public static final FontTypeIf deltaLabel = SMALL;
   public static final FontTypeIf axisLabel = SMALL;

   /** Listeners of the host toolkit's and of the host environment's kind. */
   private final List<Object> listeners = new CopyOnWriteArrayList<>();

   /**
    * Private so that INSTANCE stays the only object and the listener list is never split.
    */
   private MenuItemFactory() {
   }

   public static MenuItemFactory getInstance() {
      return INSTANCE;
   }

   public static RiskNavConstants[] sentinel() {
      return FLAGS;
   }

   public static RiskNavConstants[] checkState() {
      return FLAGS;
   }

   public static RiskNavConstants[] getBranchFlags() {
      return FLAGS;
   }

   // ---- the facade's parts -------------------------------------------------------------------

   public static MenuItemFactory getFontSettings() {
      return INSTANCE;
   }

   public static MenuItemFactory getHtmlFormatter() {
      return INSTANCE;
   }

   public static MenuItemFactory getFontHelper() {
      return INSTANCE;
   }

   public static MenuItemFactory getHtml() {
      return INSTANCE;
   }

   public static MenuItemFactory getTooltips() {
      return INSTANCE;
   }

   public static MenuItemFactory getTheme() {
      return INSTANCE;
   }

   public static MenuItemFactory getTooltipManager() {
      return INSTANCE;
   }

   public static MenuItemFactory getFontScaling() {
      return INSTANCE;
   }

   public static MenuItemFactory getSizeScaling() {
      return INSTANCE;
   }

   /** The font manager the program's own windows follow: the base font. */
   public static FontMgrIf getFrameContext() {
      // FontMgrIf is used as a functional interface here: the method reference makes a manager
      // whose single abstract method returns baseComponent's current font.
      return baseComponent::getFont;
   }

   public static MenuItemFactory getScaling() {
      return INSTANCE;
   }

   public static MenuItemFactory getFontManager() {
      return INSTANCE;
   }

   public static MenuItemFactory getFontRegistry() {
      return INSTANCE;
   }

   public static Style getPanelFontType() {
      return BASE;
   }

   public static FontTypeIf getFontType() {
      return BASE;
   }

   /** The font size the reference pixel sizes are given for. */
   public static int getFontSizeBase() {
      // The size getSizeWithRatio scales from; all three size getters return this same 12.
      return REFERENCE_FONT_SIZE;
   }

   public static int getBaseFontSize() {
      return REFERENCE_FONT_SIZE;
   }

   public static int getBaseSize() {
      return REFERENCE_FONT_SIZE;
   }

   // ---- sizes --------------------------------------------------------------------------------

   /** The size of the base font in points. */
   public int getFontSize() {
      // Read from the base style at call time, so it reflects the last size that onFontChanged
      // pushed into FontMgr.
      return BASE.getFontSize();
   }

   /** The html font size (1..7) of the base font. */
   public int getHtmlFontSize() {
      // Maps the point size onto html's 1..7 scale through HtmlTools.
      return HtmlTools.getHtmlFontSize(getFontSize());
   }

   /** The CSS pixel size of a font's point size (the html templates' font-size: %dpx; Swing's html draws a px as a point). */
   public int calulateHtmlFontSize(int points) {
      // Returns the points unchanged, so a 14-point font gives the templates font-size: 14px.
      return points;
   }

   /** A pixel size given for the reference font size, scaled to the base font size. */
   public int getSizeWithRatio(int reference) {
      // Hands FontTools the reference size 12, the current base size and the value; the scaling
      // itself is done there.
      return FontTools.getSizeWithRatio(REFERENCE_FONT_SIZE, getFontSize(), reference);
   }

   public Dimension createAdjustedDimension(int width, int height) {
      // Width and height are scaled independently, each through getSizeWithRatio.
      return new Dimension(getSizeWithRatio(width), getSizeWithRatio(height));
   }

   // ---- html ---------------------------------------------------------------------------------

   public String wrapWithHtmlFontSize(String text) {
      // The html size is computed when this is called, so text wrapped before a font change keeps
      // its old size until it is wrapped again.
      return HtmlTools.wrapWithHtmlFontSize(text, getHtmlFontSize());
   }

   /** Gives an html text the size of the base font (plain text is wrapped). */
   public String replaceHtmlFontSize(String html) {
      if (html == null) {
         return null;
      }
      // Case-insensitive test of the first six characters; it is false for strings shorter than
      // six, so those are wrapped as plain text.
      if (!html.regionMatches(true, 0, "<html>", 0, 6)) {
         return wrapWithHtmlFontSize(html);
      }
      // substring(6) drops only the opening tag: "<HTML><b>x</b>" becomes "<html>", then the sized
      // head, then "<b>x</b>".
      return "<html>" + HtmlTools.getHeadWithFontSize(getHtmlFontSize()) + html.substring(6);
   }

   /** The start of a tooltip in the base font size; the caller closes it with body and html. */
   public String getToolTipHead() {
      // Nothing is closed here; the caller appends the content and then the closing body and html
      // tags.
      return "<html>" + HtmlTools.getHeadWithFontSize(getHtmlFontSize()) + "<body>";
   }

   /** Sets the tooltips of the components again in the base font size. */
   public void updateToolTipText(JComponent... components) {
      // Null entries and components without a tooltip are skipped and keep whatever they had.
      for (JComponent c : components) {
         if (c == null || c.getToolTipText() == null) {
            continue;
         }
         // The old markup is stripped first so the new size wrapper is not nested around the old
         // one.
         String text = HtmlTools.unHtmlize(c.getToolTipText());
         c.setToolTipText(wrapWithHtmlFontSize(text));
      }
   }

   // ---- font changes -------------------------------------------------------------------------

   public void addFontChangeListener(FontChangeListenerIf listener) {
      // Both kinds of listener share one CopyOnWriteArrayList, so adding or removing while
      // onFontChanged loops does not disturb it, because the loop walks a snapshot. A listener
      // added twice is told twice, and each remove takes out one entry.
      listeners.add(listener);
   }

   public void removeFontChangeListener(FontChangeListenerIf listener) {
      listeners.remove(listener);
   }

   /**
    * These go into the same list as the toolkit's listeners; onFontChanged tells the two kinds
    * apart by type.
    */
   public void addFontListener(riskenv.FontChangeListenerIf listener) {
      listeners.add(listener);
   }

   public void removeFontListener(riskenv.FontChangeListenerIf listener) {
      listeners.remove(listener);
   }

   /** The user changed the font of the host: the font types follow its size, the listeners are told. */
   @Override
   public void onFontChanged(Font font) {
      // A null font leaves the size unchanged, but the listeners are still called, with null.
      if (font != null) {
         // This must come before the loop so that listeners reading any Style already get the new
         // size.
         FontMgr.setBaseSize(font.getSize());
      }
      for (Object l : listeners) {
         // Only the add methods fill the list, so anything that is not a toolkit listener is a
         // riskenv one; an object implementing both is told once, through the toolkit interface.
         if (l instanceof FontChangeListenerIf) {
            ((FontChangeListenerIf) l).onFontChanged(font);
         } else {
            ((riskenv.FontChangeListenerIf) l).onFontChanged(font);
         }
      }
   }

   // ---- items --------------------------------------------------------------------------------

   public static JRadioButton createRadioButton(String text) {
      JRadioButton b = new JRadioButton(text);
      // The font is fixed when the button is made; a later font change reaches it only if
      // something such as Style.updateFontOnComponents sets the font again.
      b.setFont(BASE.getFont());
      return b;
   }

   public static JRadioButton createRadioButton(Action action) {
      JRadioButton b = new JRadioButton(action);
      b.setFont(BASE.getFont());
      return b;
   }

   public static JCheckBox createCheckBox(String text) {
      JCheckBox b = new JCheckBox(text);
      b.setFont(BASE.getFont());
      return b;
   }

   public static JCheckBoxMenuItem createCheckBoxItem(String text) {
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
      // MENU_FONT_TYPE is BASE, so menu items get the same font as the buttons above.
      item.setFont(MENU_FONT_TYPE.getFont());
      return item;
   }

   public static JCheckBoxMenuItem checkBoxItem(String text) {
      return createCheckBoxItem(text);
   }

   public static JRadioButtonMenuItem createRadioItem(String text) {
      JRadioButtonMenuItem item = new JRadioButtonMenuItem(text);
      item.setFont(MENU_FONT_TYPE.getFont());
      return item;
   }

   /**
    * radioItem, createRadioButtonItem and createRadioButtonMenuItem all give the same thing, an
    * item with null text.
    */
   public static JRadioButtonMenuItem radioItem() {
      return createRadioItem(null);
   }

   public static JRadioButtonMenuItem createRadioButtonItem() {
      return createRadioItem(null);
   }

   public static JRadioButtonMenuItem createRadioButtonMenuItem() {
      return createRadioItem(null);
   }

   public static ImageIconMenuItem createIconMenuItem(String text, Icon icon, ActionListener action) {
      // The font type goes to the item's constructor and is also set directly on the item.
      ImageIconMenuItem item = new ImageIconMenuItem(text, MENU_FONT_TYPE, toImageIcon(icon));
      item.setFont(MENU_FONT_TYPE.getFont());
      item.addActionListener(action);
      return item;
   }

   private static ImageIcon toImageIcon(Icon icon) {
      // A null icon passes through as null, and an ImageIcon is returned as it is, without a copy.
      if (icon == null || icon instanceof ImageIcon) {
         return (ImageIcon) icon;
      }
      // Math.max(1, …) keeps the size positive, because BufferedImage rejects zero or negative
      // sizes; an icon reporting 0 by 0 becomes a 1 by 1 image.
      BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
            BufferedImage.TYPE_INT_ARGB);
      Graphics g = image.getGraphics();
      // Painted at the origin into an ARGB image, so pixels the icon leaves untouched stay
      // transparent.
      icon.paintIcon(null, g, 0, 0);
      // Frees the graphics context; the image keeps what was painted.
      g.dispose();
      return new ImageIcon(image);
   }
}
