/*
 * Passes two flags to ReportWindowFactory.setSourceToggle. The first says whether the event came
 * from the factory's category option; the second is that flag inverted when the sentinel is
 * non-null. A click on the category option therefore passes true and false; with a null sentinel
 * both flags are equal.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SourceToggleListener implements ActionListener {

    final ReportWindowFactory owner;

    SourceToggleListener(ReportWindowFactory owner) {
       this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
       RiskNavConstants[] constants = MenuItemFactory.sentinel();
       boolean fromSource = event.getSource() == ReportWindowFactory.getCategoryOption(this.owner);
       ReportWindowFactory factory = this.owner;
       boolean toggled = fromSource;
       if(constants != null) {
          toggled = !toggled;
       }

       ReportWindowFactory.setSourceToggle(factory, fromSource, toggled);
    }
 }
