/*
 * Opens the calendar of a date input field when the field is clicked, but only while the field is
 * enabled.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Notifies the owner of clicks while it is enabled.
 */


class EnabledClickListener extends MouseAdapter {
    final DateInputField owner;

    EnabledClickListener(DateInputField owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        String[] guardArray = BetaCalculationPanel.getGuardArray();
        DateInputField dateInputField = this.owner;
        // The guard array is never null, so a click on a disabled field always returns before any
        // calendar is shown.
        if (guardArray != null) {
            if (!dateInputField.isEnabled()) {
                return;
            }
            dateInputField = this.owner;
        }
        DateInputField.showCalendarFor(dateInputField);
    }
}
