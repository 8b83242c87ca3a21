/*
 * Change listener bound to one tab index: every change event makes the owning MainView select that
 * index through MainView.selectTab.
 */
package com.solvirix.riskNav.view.main;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener {

    final int index;
    final MainView owner;

    TabChangeListener(MainView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        MainView.selectTab(owner, index);
    }
}
