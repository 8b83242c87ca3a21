/*
 * A menu action, labelled with the given name, that opens the database through DbUtils for the
 * target ReportMenu2 returns for its owning menu.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.db.DbUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DatabaseAction extends AbstractAction {
    final ReportMenu2 owner;

    DatabaseAction( ReportMenu2 base,  String name) {        
        super( name);
        owner = base;
    }

    @Override
    public void actionPerformed( ActionEvent e) {
    	DbUtils.open(ReportMenu2.getTarget(owner));	            
    }
}
