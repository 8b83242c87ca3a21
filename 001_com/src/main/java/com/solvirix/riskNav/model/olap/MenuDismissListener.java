/*
 * Tells a DoneCallback that the popup session ended when the popup is cancelled or the watched
 * component loses focus; other popup and focus events are ignored.
 */
package com.solvirix.riskNav.model.olap;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.solvirix.riskNav.view.menu.DoneCallback;

class MenuDismissListener implements PopupMenuListener, FocusListener 
   {
   private final DoneCallback callback;

   public MenuDismissListener(DoneCallback callback) 
      {
      this.callback = callback;
      }
   
   @Override
   public void popupMenuCanceled(PopupMenuEvent e) 
      {
      // Cancel and focus loss can both occur for one menu, so onComplete may run twice;
      // MenuStateTracker only sets each menu back to default, so repeating it gives the same
      // result.
      complete();
      }

   @Override
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
      {
      // not used
      }

   @Override
   public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
      {
      // not used
      }

   @Override
   public void focusGained(FocusEvent e) 
      {
      // not used
      }

   @Override
   public void focusLost(FocusEvent e) 
      {
      complete();
      }

   private void complete() 
      {
      callback.onComplete();
      }
   }
