/*
 * This Runnable refreshes an open popup of a DynamicListComponent by hiding it and then showing it
 * again.
 */
package com.solvirix.riskNav.util;

class RefreshTask implements Runnable {
    final DynamicListComponent component;
    final int before;
    final int after;

    RefreshTask(DynamicListComponent component, int before, int after) {
        this.component = component;
        this.before = before;
        this.after = after;
    }

    @Override
    public void run() {
        // Equal before and after values, or a closed popup, leave the component untouched.
        if (before != after && component.isPopupShowing()) {
            // Reopen the showing popup after a change
            component.hidePopup();
            component.showPopup();
        }
    }
}
