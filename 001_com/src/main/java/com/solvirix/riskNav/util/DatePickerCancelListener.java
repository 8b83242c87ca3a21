/*
 * Runnable that disposes the given dialog, but only while it is visible.
 */
package com.solvirix.riskNav.util;

class DatePickerCancelListener implements Runnable {
    final AddContractDialog window;

    DatePickerCancelListener(AddContractDialog window) {
        this.window = window;
    }

    public void run() {
        if (!this.window.isVisible())
            return;
        window.dispose();
    }
}
