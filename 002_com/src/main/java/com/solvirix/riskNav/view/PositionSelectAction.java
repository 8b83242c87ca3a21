/*
 * Calls removeListener on the tab model with its position, then asks the PositionSelector to
 * refresh its label. This order means the label reads the model after the removal.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.TabModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PositionSelectAction implements ActionListener {

    final TabModel model;
    final Underlying position;
    final PositionSelector owner;

    PositionSelectAction(PositionSelector owner, TabModel model, Underlying position) {
       this.owner = owner;
       this.model = model;
       this.position = position;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
       this.model.removeListener(this.position);
       this.owner.refreshLabel();
    }
 }
