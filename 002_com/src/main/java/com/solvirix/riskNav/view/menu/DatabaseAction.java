package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.db.DbUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that hands the target resolved from its host to DbUtils.open.
 */
class DatabaseAction extends AbstractAction {
    final MenuHost owner;

    DatabaseAction( MenuHost base,  String name) {        
        super( name);
        owner = base;
    }

    @Override
    public void actionPerformed( ActionEvent e) {
    	DbUtils.open(MenuHost.getTarget(owner));	            
    }
}
