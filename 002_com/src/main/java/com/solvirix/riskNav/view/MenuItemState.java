/*
 * Pairs a menu item with the value it represents and a selected flag that starts false, with
 * static accessors that take the instance to read and change these fields.
 */
package com.solvirix.riskNav.view;

import javax.swing.JMenuItem;

/***
 * Represents a menu item's state.
 */
class MenuItemState
{
   private final JMenuItem menuItem;
   private final Object value;
   private boolean selected = false;

   public MenuItemState(JMenuItem item, Object object)
   {
      menuItem = item;
      value = object;
   }

   static Object getValue(MenuItemState _this)
   {
      return _this.value;
   }

   /**
    * Returns the value just assigned.
    */
   static boolean setSelected(MenuItemState _this, boolean _value)
   {
      return _this.selected = _value;
   }

   static JMenuItem getMenuItem(MenuItemState _this)
   {
      return _this.menuItem;
   }

   static boolean isSelected(MenuItemState _this)
   {
      return _this.selected;
   }
}
