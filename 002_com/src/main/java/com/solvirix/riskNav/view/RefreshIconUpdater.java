/*
 * Draws one frame of the refresh animation on the controller's button. The image is chosen from
 * the task's remaining count at the time this runs, not when it was queued. Counts 1 to 5 map to
 * refresh_1 to refresh_5, and any other count, such as 0 or 6, shows the normal Refresh icon.
 * Revalidate and repaint follow so the new icon is laid out and drawn.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.IconRegistry;

import javax.swing.ImageIcon;

class RefreshIconUpdater implements Runnable {

    final RefreshAnimationTask task;

    RefreshIconUpdater(RefreshAnimationTask task) {
       this.task = task;
    }

    @Override
    public void run() {
       ImageIcon icon;
       switch(this.task.remaining) {
       case 1:
          icon = IconRegistry.getIcon("com/solvirix/riskNav/icons/refresh_1.gif");
          break;
       case 2:
          icon = IconRegistry.getIcon("com/solvirix/riskNav/icons/refresh_2.gif");
          break;
       case 3:
          icon = IconRegistry.getIcon("com/solvirix/riskNav/icons/refresh_3.gif");
          break;
       case 4:
          icon = IconRegistry.getIcon("com/solvirix/riskNav/icons/refresh_4.gif");
          break;
       case 5:
          icon = IconRegistry.getIcon("com/solvirix/riskNav/icons/refresh_5.gif");
          break;
       default:
          icon = IconRegistry.getIcon("Refresh");
       }

       RefreshButtonController.buttonOf(this.task.owner).setIcon(icon);
       RefreshButtonController.buttonOf(this.task.owner).revalidate();
       RefreshButtonController.buttonOf(this.task.owner).repaint();
    }
 }
