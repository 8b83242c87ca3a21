/*
 * Undoes the hiding done by ColumnMenuActions when its popup is cancelled or about to become
 * invisible. It makes the recorded components visible, re-enables the recorded menus and then
 * unregisters itself, so it acts once per registration.
 */
package com.solvirix.riskNav.model.olap;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class MenuRestoreListener implements PopupMenuListener
   {
   /**
    * Kept by reference: these are the same lists buildMenu filled.
    */
   private final List<JComponent> components;
   private final List<JMenu> menuItems;
   
   public MenuRestoreListener(List<JComponent> components, List<JMenu> menuItems)
      {
      this.components = components;
      this.menuItems = menuItems;
      }
   
   @Override
   public void popupMenuCanceled(PopupMenuEvent event)
      {
      // The cast requires that this listener is registered on a JPopupMenu, as buildMenu does.
      restore((JPopupMenu)event.getSource());
      }

   @Override
   public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
      {
      restore((JPopupMenu)event.getSource());
      }

   @Override
   public void popupMenuWillBecomeVisible(PopupMenuEvent event) 
      {
      // empty
      }

   private void restore(JPopupMenu source) 
      {
      for(JComponent component : components)
         component.setVisible(true);
      
      for (JMenu menu : menuItems) 
         menu.setEnabled(true);
      
      source.removePopupMenuListener(this);
      }
   }
