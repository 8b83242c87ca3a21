package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.PositionInsertPanel;

class RefreshRunnable implements Runnable
{
	final ScaleSettingsContent owner;
   final PositionInsertPanel constantsTask;

   RefreshRunnable(ScaleSettingsContent _owner, PositionInsertPanel _t)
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
