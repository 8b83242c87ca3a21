/*
 * Applies a menu item's position through PositionSelector.applySelection whenever that item
 * becomes armed.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PositionMenuItemListener implements ChangeListener {

    final JMenuItem menuItem;
    final Underlying position;
    final PositionSelector owner;

    PositionMenuItemListener(PositionSelector owner, JMenuItem menuItem, Underlying position) {
       this.owner = owner;
       this.menuItem = menuItem;
       this.position = position;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       // A JMenuItem change event also fires on disarming and on other model changes, and the
       // armed check skips those. With a null sentinel, every change applies the selection.
       if(constants == null || this.menuItem.isArmed()) {
          this.owner.applySelection(this.position);
       }

    }
 }
