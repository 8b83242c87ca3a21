/*
 * A menu action that, on each use, builds a new PersonalityDialog for the owning menu's report
 * view, parented on that view's window, and shows it.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.view.PersonalityDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ProfileDialogAction extends AbstractAction {
    final ReportMenu owner;

    ProfileDialogAction( ReportMenu base,  String name) {
        super( name);
        owner = base;
    }    

    @Override
    public void actionPerformed( ActionEvent e) {
    	ReportView v = owner.getContext();
    	new PersonalityDialog(v.getContext().getWindow(),v,false).setVisible(true);  
    }
}
