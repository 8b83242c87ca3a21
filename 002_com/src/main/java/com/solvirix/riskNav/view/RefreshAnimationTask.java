/*
 * Runs repeatedly while the refresh button is animating. Each run with a refresh still pending
 * counts down one frame and queues a RefreshIconUpdater to draw it after the controller's
 * interval. When no refresh is pending, it hands over to stopRefresh.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.concurrent.Future;

class RefreshAnimationTask implements Runnable {

    // number of animation frames still to show
    int remaining;
    final RefreshButtonController owner;

    RefreshAnimationTask(RefreshButtonController owner) {
       this.owner = owner;
       this.remaining = 6;
    }

    @Override
    public void run() {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       boolean pending = RefreshButtonController.listenerOf(this.owner).hasPendingRefresh();
       if(constants != null) {
          if(pending) {
             // Counting down from 6, the runs queue frames 5 to 1. On the sixth pending run the
             // count reaches 0: the listener gets a tick and the repeating task is cancelled
             // without interrupting it.
             --this.remaining;
             if(constants != null) {
                if(this.remaining > 0) {
                   Messages.scheduleDelayed(new RefreshIconUpdater(this), RefreshButtonController.intervalOf(this.owner).longValue());
                   if(constants != null) {
                      return;
                   }
                }

                RefreshButtonController.listenerOf(this.owner).onRefreshTick();
             }

             Future task = RefreshButtonController.pendingTaskOf(this.owner);
             if(constants != null) {
                if(task == null) {
                   return;
                }

                task = RefreshButtonController.pendingTaskOf(this.owner);
             }

             task.cancel(false);
             if(constants != null) {
                return;
             }
          }

          // When no refresh is pending, stopRefresh cancels the repeating task and schedules the
          // static icon to be restored.
          this.owner.stopRefresh();
       }

    }
 }
