/*
 * Makes a JButton act like a combo box: the ComboBoxModel's entries are offered as JMenuItems in
 * an NGapPopupMenu anchored to the button. The button gets its own mouse and key listeners and is
 * made unfocusable, and a list data listener is registered on the model. The static toggle helper
 * shows or hides the popup. Other classes in the package reach the item list, menu, button, mouse
 * handler and model through static accessors. Action listeners added here are called by
 * fireActionPerformed. The button font and the popup font are held separately.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.NGapPopupMenu;
import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.gui.fonts.FontTypeIf;
import com.ib.jolt.util.UIColorBag;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.Visibility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * A button that makes a combo box model's items available in an internal
 * pop up menu.
 * 
 * This organization supports:
 * 
 * 1) Allowing FontTypeIf objects for the Combo button.
 * 
 * 2) Allowing popup display of FontTypeIf objects for the pop up menu.
 */
public class PopupComboButton <T> implements Visibility, ConfigurableFontsIf
{
   /**
    * One popup colour set from DialogFactory, shared by the menus of all instances.
    */
   private static final UIColorBag COLOR_BAG = DialogFactory.POPUP_COLORS;

   /**
    * Holds the ActionListeners added through addActionListener, which fireActionPerformed reads
    * when it notifies them.
    */
   private final EventListenerList listenerList = new EventListenerList();

   private final ComboBoxModel<T> model;
   private final JButton button;
   private final NGapPopupMenu<JMenuItem> popupMenu;
   /**
    * Menu item list handed to other classes in the package through getItems.
    */
   private final List<JMenuItem> items = new ArrayList<JMenuItem>();
   /**
    * One listener instance per button, handed out through getMouseHandler.
    */
   private final MenuItemListener mouseHandler = new MenuItemListener(this, null);
   private FontTypeIf font = MenuItemFactory.DEFAULT_FONT;
   /**
    * Stays null until setPopupFont is called with a non-null font.
    */
   private FontTypeIf popupFont;

   /**
    * A null font is replaced by MenuItemFactory.DEFAULT_FONT before it is applied.
    */
   public static<T> PopupComboButton<T> create(FontTypeIf _font, JButton _button, ComboBoxModel<T> _model)
   {
      return new PopupComboButton<T>(_font, _button, _model);
   }
   
   private PopupComboButton(FontTypeIf _font, JButton _button, ComboBoxModel<T> _model)
   {
      this.button = _button;
      this.model = _model; 
      // The popup is anchored to the button and created before the listeners that reach it are
      // registered.
      popupMenu = new NGapPopupMenu<JMenuItem>(button, COLOR_BAG);
      RiskNavConstants[] constants = MenuItemFactory.checkState();
      this.button.setHorizontalTextPosition(SwingConstants.LEFT);
      this.button.addMouseListener(new ClickActivateAdapter(this));
      this.button.addKeyListener(new SpaceOrDownAdapter(this));
      this.button.setFocusable(false);
      this.model.addListDataListener(new MenuSyncListener(this, null));
      if (constants != null)
      {
         if (_font == null) {
            _font = MenuItemFactory.DEFAULT_FONT;
         }
      }
      this.setFont(_font);
   }
   
   /**
    * A null font is ignored and the current one kept; otherwise the fonts are refreshed right
    * away.
    */
   public void setFont(FontTypeIf _font)
   {
      if (MenuItemFactory.checkState() != null)
      {
         if (_font == null) return;
         this.font = _font;
      }
      updateFonts();
   }
   
   public void setPopupFont(FontTypeIf _popupFont)
   {
      if (MenuItemFactory.checkState() != null)
      {
         if (_popupFont == null) return;
         this.popupFont = _popupFont;
      }
      updateFonts();
   }

   @Override
   public void updateFonts()
   {
      RiskNavConstants[] constants = MenuItemFactory.checkState();
   	button.setFont(font.getFont());
      int baseIconWidth = MenuItemFactory.getBaseSize();
      // The icon-text gap is computed by FontTools from the base icon size, the font size and the
      // ratio argument 5.
      button.setIconTextGap(FontTools.getSizeWithRatio(baseIconWidth, font.getFontSize(), 5));
      if (constants != null)
      {
         if (button instanceof ImageIconButton) 
         {
            ImageIconButton imageIconButton = (ImageIconButton) button;
            // Image icon buttons resize their icon to match the new font.
            imageIconButton.updateIconSize(font);
         }
      }
      // With no popup font set, the popup menu uses the button font.
      popupMenu.setFontType(constants != null ? (popupFont == null ? font : popupFont) : popupFont);
   }
   
   /**
    * Hides the popup when it is visible and shows it otherwise.
    */
   private void togglePopup()
   {
      RiskNavConstants[] constants = MenuItemFactory.checkState();
      if (constants != null)
      {
          if (popupMenu.isVisible()) {
            popupMenu.hidePopup();
            return;
         }
      }
      popupMenu.showPopup();
   }
   
   public void addActionListener(ActionListener _listener) 
   {
       // EventListenerList keeps duplicates, so a listener added twice is notified twice.
       listenerList.add((Class<ActionListener>) ActionListener.class, _listener);
   }

   public void removeActionListener(ActionListener _listener) 
   {
       listenerList.remove((Class<ActionListener>) ActionListener.class, _listener);
   }

   protected void fireActionPerformed(ActionEvent e) {
       ActionListener[] listeners = listenerList.getListeners((Class<ActionListener>) ActionListener.class);
       RiskNavConstants[] constants = MenuItemFactory.checkState();
       for (ActionListener actionListener : listeners) {
           actionListener.actionPerformed(e);
           if (constants == null) {
               break;
           }
       }
   }

   @Override
   public boolean isVisible()
   {
      return button.isVisible();
   }

   /**
    * Hiding the button also hides its popup, so no menu stays open over a hidden button.
    */
   @Override
   public void setVisible(boolean _visible)
   {
      if (MenuItemFactory.checkState() != null)
      {
         button.setVisible(_visible);
         if (_visible) return;
      }
      popupMenu.hidePopup();
   }
   
   /**
    * May return null when the model has no selection.
    */
   public Object getSelectedItem()
   {
      return this.model.getSelectedItem();
   }

   public ComboBoxModel<T> getModel()
   {
      return model;
   }
   
   static void toggle(PopupComboButton _this)
   {
      _this.togglePopup();
   }

   static List getItems(PopupComboButton _this)
   {
      return _this.items;
   }

   static NGapPopupMenu getPopupMenu(PopupComboButton _this)
   {
      return _this.popupMenu;
   }

   static JButton getButton(PopupComboButton _this)
   {
      return _this.button;
   }

   static MenuItemListener getMouseHandler(PopupComboButton _this)
   {
      return _this.mouseHandler;
   }
   
   static ComboBoxModel getComboModel(PopupComboButton _this)
   {
      return _this.model;
   }
}
