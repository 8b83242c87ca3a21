/*
 * Runnable whose run calls MainView.reload on its owner, so a reload can be handed to an executor
 * or event queue.
 */
package com.solvirix.riskNav.view.main;

/**
     * Reloads the main view.
     */
    class ReloadTask2 implements Runnable {

        final MainView owner;

        ReloadTask2(MainView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            MainView.reload(owner);
        }
    }
