/*
 * Remembers the menus given a callback state and puts each back to Callback.DEFAULT when the popup
 * session completes.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.view.menu.Callback;
import com.solvirix.riskNav.view.menu.DoneCallback;
import com.solvirix.riskNav.view.menu.ReportTabMenu;

import java.util.ArrayList;
import java.util.List;

class MenuStateTracker implements DoneCallback 
   {
   private final List<ReportTabMenu> menus = new ArrayList<>();

   @Override
   public void onComplete() 
      {
      for (ReportTabMenu menu : menus) 
         menu.setState(Callback.DEFAULT);
      }
   
   /**
    * Copies rather than keeps the list, so later changes to the caller's list are not seen; a
    * second call replaces the first set.
    */
   private void replaceMenus(List<ReportTabMenu> newMenus) 
      {
      menus.clear();
      menus.addAll(newMenus);
      }

   static void assignMenus(MenuStateTracker tracker, List<ReportTabMenu> menus) 
      {
      tracker.replaceMenus(menus);
      }

   }
