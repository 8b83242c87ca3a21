/*
 * Owns the refresh button and its spinning animation. A click on the button, or a call to fire,
 * sends onRefreshTick to the callback. start sets the refreshing flag and schedules a repeating
 * RefreshAnimationTask, cancelling any earlier one. stopRefresh cancels that task, clears the
 * flag, and restores the static icon after the interval. The animation classes reach the callback,
 * button, interval and future through the static accessors.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.icons.FontTypeAwareIconIf;
import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.solvirix.pivot.view.LayoutConstants;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.util.concurrent.Future;

import javax.swing.ImageIcon;

import riskenv.ia.gui.ImageIconButtonBuilder;

public class RefreshButtonController {

    private final RefreshCallback listener;
    private final Long intervalMillis;
    private ImageIconButton button;
    /**
     * Written by start and stopRefresh and read by isRefreshing; volatile makes each write visible
     * to whichever thread reads it.
     */
    private volatile boolean refreshing = false;
    /**
     * The future of the repeating animation task, or null when none is scheduled.
     */
    private Future<?> pendingTask = null;

    public RefreshButtonController(RefreshCallback listener, Long intervalMillis) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       this.listener = listener;
       this.intervalMillis = intervalMillis;
       ImageIcon icon = IconRegistry.loadIcon("Refresh");
       ImageIconButtonBuilder builder = DialogFactory.newButtonBuilder(LayoutConstants.fonts, icon, "Refresh").action(this::onClick).adjustingMode(FontTypeAwareIconIf.AdjustingMode.PREFERRED_SIZE);
       // The button is built only with a non-null sentinel; otherwise getButton returns null.
       if(constants != null) {
          // When disabled icons are not in use, the normal icon also serves as the disabled icon.
          if(!DialogFactory.useDisabledIcons) {
             builder.disabledRefIcon(icon);
          }

          this.button = builder.build();
          this.updateIcon();
       }

    }

    public ImageIconButton getButton() {
       return this.button;
    }

    public void updateIcon() {
       this.button.updateIconSize();
       this.button.setIcon(IconRegistry.getIcon("Refresh"));
    }

    public void start() {
       this.refreshing = true;
       // Cancelling first means at most one animation task is scheduled by this controller.
       this.cancelPending();
       this.pendingTask = Messages.getSession().getScheduler().getExecutor().scheduleRepeating(new RefreshAnimationTask(this), 1L);
    }

    public boolean stopRefresh() {
       // Returns whether a refresh was in progress before the call, so two calls in a row return
       // true and then false.
       boolean wasRefreshing = this.refreshing;
       this.cancelPending();
       this.refreshing = false;
       Messages.schedule((Runnable)this::refreshIcon, this.intervalMillis.longValue());
       return wasRefreshing;
    }

    private void cancelPending() {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       if(constants != null && this.pendingTask == null) {
          return;
       }

       Future task = this.pendingTask;
       // cancel(false) lets a running tick finish instead of interrupting it.
       task.cancel(false);
       this.pendingTask = null;
    }

    public boolean isRefreshing() {
       return this.refreshing;
    }

    private void refreshIcon() {
       this.updateIcon();
    }

    /** Runs the refresh as a click on the button would. */
    public void fire() {
       this.listener.onRefreshTick();
    }

    private void onClick(ActionEvent event) {
       this.listener.onRefreshTick();
    }

    static RefreshCallback listenerOf(RefreshButtonController controller) {
       return controller.listener;
    }

    static ImageIconButton buttonOf(RefreshButtonController controller) {
       return controller.button;
    }

    static Long intervalOf(RefreshButtonController controller) {
       return controller.intervalMillis;
    }

    static Future pendingTaskOf(RefreshButtonController controller) {
       return controller.pendingTask;
    }
 }
