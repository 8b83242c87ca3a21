package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.TableHolder;

class RefreshRunnable implements Runnable
{
	final ScaleSettingsContent owner;
   final TableHolder constantsTask;

   RefreshRunnable(ScaleSettingsContent _owner, TableHolder _t)
   {
	   owner = _owner;
      constantsTask = _t;
   }

   @Override
   public void run()
   {
      // Runs the refresh of the held table if one was supplied.
      if (MenuItemFactory.checkState() == null || constantsTask != null)
      {         
         constantsTask.refresh();
      }
   }
}
