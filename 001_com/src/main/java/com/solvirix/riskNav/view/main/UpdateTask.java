/*
 * Runnable that calls MainView.update on its owner when run.
 */
package com.solvirix.riskNav.view.main;

class UpdateTask implements Runnable {

    final MainView owner;

    UpdateTask(MainView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MainView.update(owner);
    }
}
