/*
 * Action listener that shows the vol-coord note exactly when the future selector's current value
 * is not the reference-price-percent label.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleAction implements ActionListener {
    final XAxisLabelPanel owner;

    ToggleAction(XAxisLabelPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String[] strArr = GuardFlags.guard();
        GuardFlags target = XAxisLabelPanel.getOwner(this.owner);
        // For example, if the selector shows that label, show is true here and is inverted to
        // false, so the note is hidden.
        boolean show = XAxisLabelPanel.getRefPricePercentLabel().equals(XAxisLabelPanel.getFutureSelector(this.owner).getSelectedValue());
        if (strArr != null) {
            show = !show;
        }
        target.setVolCoordNote(show);
    }
}
