/*
 * A Runnable that calls refresh on the PositionInsertPanel given at construction, and that also
 * keeps the ScaleSettingsContent that created it.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.PositionInsertPanel;

class RefreshRunnable implements Runnable
{
	final ScaleSettingsContent owner;
   final PositionInsertPanel positionPanel;

   RefreshRunnable(ScaleSettingsContent _owner, PositionInsertPanel _panel)
   {
	   owner = _owner;
      positionPanel = _panel;
   }

   @Override
   public void run()
   {
      if (MenuItemFactory.checkState() == null || positionPanel != null)
      {         
         positionPanel.refresh();
      }
   }
}
