/*
 * Handles clicks on either portfolio radio button. It reads which choice is selected, stores it
 * under the CR.IncludePortfolio flag and applies it through ScanPlotsPanel.togglePortfolio. It
 * then disables both buttons and schedules a DelayedCancelTask three seconds later.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;

/** Switches the charts between the order only and the with-portfolio view. */
class PortfolioToggleListener implements ActionListener {
    final ScanPlotsPanel view;
    final Long ownerId;

    PortfolioToggleListener(ScanPlotsPanel view, Long ownerId) {
        this.view = view;
        this.ownerId = ownerId;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both buttons share this listener, so the choice is read from the with-portfolio button,
        // not from the event source; a click on Order only leaves it unselected and gives false.
        boolean selected = ScanPlotsPanel.getWithPortfolioButton(view).isSelected();
        Messages.saveFlag("CR.IncludePortfolio", selected);
        ScanPlotsPanel.togglePortfolio(view, selected);
        // keep both buttons disabled for three seconds
        ScanPlotsPanel.getWithPortfolioButton(view).setEnabled(false);
        ScanPlotsPanel.getOrderOnlyButton(view).setEnabled(false);
        // Each click creates its own Timer, which is handed to the task together with this
        // listener.
        Timer t = new Timer();
        t.schedule(new DelayedCancelTask(this, t), 3000L);
    }
}
