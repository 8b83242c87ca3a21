/*
 * Base class for a compact Swing selector: a title label with an arrow beside it. Clicking either
 * one opens a popup menu that the subclass builds again on each click. Subclasses supply
 * initContent, applyValue and buildMenu. showPopupMenu turns the nested map returned by buildMenu
 * into menu entries through populateMenu, gives all entries one shared empty border, and shows the
 * menu below the panel. All instances share one static colour bag whose menu item colours match
 * the panel's foreground and background, and the RiskNavContext owner is held until detach clears
 * it.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.FontTypePanel;
import com.ib.jolt.gui.components.icons.AbstractArrowComponent;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.util.UIColorBag;
import com.ib.jolt.util.UIColorBag.ColorKey;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public abstract class AbstractPopupPanel<T> extends FontTypePanel implements MouseListener {

  /**
   * Built once when the class loads and shared by every instance; createPopupMenu and styleSubMenu
   * read its menu item colours.
   */
  protected static final UIColorBag colors = createColors();

  protected RiskNavContext owner;
  protected final Long delay;

  protected JLabel titleLabel;
  protected AbstractArrowComponent arrow;




  public AbstractPopupPanel(RiskNavContext o) {
    super(MenuItemFactory.popupFontType, new BorderLayout(0, 0));
    owner = o;
    // delay is read once from the owner at construction, so it remains fixed even after detach
    // clears the owner.
    delay = o.getDelay();
    Color bg = colors.getBackground();
    Color fg = colors.getForeground();

    titleLabel = new JLabel();
    // The arrow is created with no colours; the bag's background and foreground are applied to it
    // below.
    arrow = DialogFactory.createArrowComponent(this.getFontType(), (Color) null, (Color) null);

    // Made opaque so that the background set below is actually painted; the title label gets the
    // same treatment further down.
    arrow.setOpaque(true);

    titleLabel.setBackground(bg);
    titleLabel.setForeground(fg);

    arrow.setBackground(bg);
    arrow.setForeground(fg);

    this.setBackground(bg);
    this.setForeground(fg);
    titleLabel.setOpaque(true);
    this.add(titleLabel, BorderLayout.CENTER);
    this.add(arrow, BorderLayout.EAST);

    // Both children forward clicks to this panel, so clicking the title or the arrow opens the
    // menu; the panel itself registers no mouse listener.
    titleLabel.addMouseListener(this);
    arrow.addMouseListener(this);

    // Fonts are applied before initContent, which runs last here and therefore before any subclass
    // constructor body or subclass field initializer; overrides must not depend on subclass state
    // set there.
    this.updateFonts();
    this.initContent();
  }





  public abstract void initContent();






  /**
   * T is the same value type that attachListeners hands to each menu item's handler.
   */
  protected abstract void applyValue(T value);






  /**
   * Builds the menu
   * 
   * @param rootMenu
   * @return list of items
   */
  protected abstract TypedLinkedMap<JComponent> buildMenu(JPopupMenu rootMenu);








  @Override
  public void updateFonts() {
    updateFontsDeeply();

    // The width of one N in the current font is the unit for horizontal padding: the arrow gets it
    // on both sides, and the label gets it on the left only.
    int width = FontTools.getNWidth(this.getFont());
    EmptyBorder emptyBorder = new EmptyBorder(0, width, 0, width);
    this.arrow.setBorder(emptyBorder);

    EmptyBorder labelBorder = new EmptyBorder(0, width, 0, 0);
    this.titleLabel.setBorder(labelBorder);

    // Resets the standard preferred size
    Dimension dimension = JoltGuiTools.resetPreferredSize(this);

    // Keeps the reset width but sets the height to the N width times DialogFactory.heightRatio,
    // truncated to int; for example, an N width of 8 and a ratio of 2.6 give 20.8, which is stored
    // as 20.
    dimension.height = (int) ((double) FontTools.getNWidth(this.getFont()) * DialogFactory.heightRatio);
    this.setPreferredSize(dimension);
  }





  // *******************************MouseListener Implementations



  @Override
  public void mouseClicked(MouseEvent e) {
    // Every click, whatever the button or click count, builds and shows a new menu.
    showPopupMenu();
  }

  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}







  public void showPopupMenu() {
    JPopupMenu menu = createPopupMenu();
    TypedLinkedMap<JComponent> rootMenu = buildMenu(menu);
    int width = FontTools.getNWidth(this.getFont());
    // A throwaway JMenuItem supplies the look and feel's default item insets.
    Insets itemInsets = new JMenuItem().getInsets();
    // The left inset is one N width minus the default left inset: an N width of 8 and a default
    // left of 2 give 6. Top, bottom and right keep their defaults.
    Border border = BorderFactory.createEmptyBorder(itemInsets.top, width - itemInsets.left,
        itemInsets.bottom, itemInsets.right);
    populateMenu(menu, rootMenu, border);
    Messages.prepareMenu(menu);
    // Placed at the panel's bottom-left corner so the menu drops down beneath it.
    menu.show(this, 0, this.getHeight());
  }







  /**
   * Releases the owner
   */
  public void detach() {
    // getModel dereferences owner, so it must not be called after this.
    this.owner = null;
  }






  /**
   * @return the default implementation
   */
  protected JPopupMenu createPopupMenu() {
    JPopupMenu rootMenu = new JPopupMenu();
    rootMenu.setBackground(colors.getMenuItemBg());
    rootMenu.setForeground(colors.getMenuItemFg());
    return rootMenu;
  }





  protected TabModel getModel() {
    return owner.getAccountModel();
  }





  /**
   * Adds the items to the menu; flat and nested menus go the same way
   */
  static void populateMenu(final JComponent menu, TypedLinkedMap<JComponent> items, Border empty) {
    // Depth-first: each entry is added to its parent, then its own child map, if present and
    // non-empty, is added under that entry. Entries with null children, such as those from
    // addItem, are leaves.
    for (JComponent link : items.keySet()) {
      link.setBorder(empty);
      menu.add(link);
      TypedLinkedMap<JComponent> children = items.get(link);
      if (children != null)
        if (!children.isEmpty())
          populateMenu(link, children, empty);
    }
  }

  static void addItem(TypedLinkedMap<JComponent> menuItems, final JComponent item) {
    // Maps the item to null children, which marks it as a leaf for populateMenu.
    menuItems.put(item, null);
  }

  static void addSeparator(TypedLinkedMap<JComponent> menuItems) {
    // A new Separator is created on each call, so repeated separators are distinct key objects.
    addItem(menuItems, new JPopupMenu.Separator());
  }






  /**
   * See {@link DialogFactory#colorScheme}
   * 
   * @return
   */
  static UIColorBag createColors() {
    UIColorBag bag = UIColorBag.of(DialogFactory.colorScheme);
    // Menu item colours are overwritten with the scheme's plain foreground and background, so
    // popups and submenus look like the panel.
    bag.put(ColorKey.MENU_ITEM_FG, bag.getForeground());
    bag.put(ColorKey.MENU_ITEM_BG, bag.getBackground());
    return bag;
  }



  /*
   * Convenience
   */
  static void styleSubMenu(final JMenu menu) {
    menu.setForeground(colors.getMenuItemFg());
    menu.setBackground(colors.getMenuItemBg());
    // The submenu's own popup is coloured too, since it is a separate component from the JMenu
    // entry.
    menu.getPopupMenu().setForeground(colors.getMenuItemFg());
    menu.getPopupMenu().setBackground(colors.getMenuItemBg());
  }






  protected void attachListeners(JPopupMenu menu, JMenuItem menuItem, T item) {

    // One handler instance serves as action, mouse and change listener, and holds this panel, the
    // menu, the item and its value.
    MenuItemHandler handler = new MenuItemHandler(this, menu, menuItem, item);
    menuItem.addActionListener(handler);
    menuItem.addMouseListener(handler);
    menuItem.addChangeListener(handler);
  }

}// eof class
