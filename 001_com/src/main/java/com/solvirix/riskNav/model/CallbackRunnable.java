/*
 * Runnable that, when run, applies the IssuerWrapper.ALL selection through the IssuerSelector it
 * was given at construction.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.util.IssuerWrapper;

class CallbackRunnable implements Runnable {
    final IssuerSelector callback;

    CallbackRunnable(IssuerSelector callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.applySelection(IssuerWrapper.ALL);
    }
}
