/*
 * Writes the spinner's current value into its SlicerStore under its SlicerId. The write is skipped
 * only when the filter's guard array is null and the spinner has notification switched off, as
 * during refreshValue.
 */
package com.solvirix.riskNav.view.plotslicer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/// Forwards spinner value changes to the slicer store.
class ValueChangeListener implements ChangeListener {
    final SlicerSpinner spinner;

    ValueChangeListener(SlicerSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        String[] guardArray = SlicerFilter.getGuardArray();
        if (guardArray == null && !SlicerSpinner.isNotifyOwner(spinner)) {
            return;
        }
        SlicerSpinner.getStore(spinner).put(SlicerSpinner.getSlicerId(spinner), spinner.getValue());
    }
}
