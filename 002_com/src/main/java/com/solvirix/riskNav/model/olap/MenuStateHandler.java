/*
 * Completion callback that resets every collected report menu to the no-op move action when a menu
 * closes. The caller fills the list through setItems before the handler can fire. An empty list
 * makes onComplete do nothing.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.view.menu.AbstractReportMenu;
import com.solvirix.riskNav.view.menu.DoneCallback;
import com.solvirix.riskNav.view.menu.MoveAction;

import java.util.ArrayList;
import java.util.List;

/**
  	 * "DoneCallback" that resets the move action of the collected menus.  **/
class MenuStateHandler  implements DoneCallback {
	private final List<AbstractReportMenu> menuItems = new ArrayList<AbstractReportMenu>();
	MenuStateHandler(){
	}
	
	@Override
	public void onComplete( ) {
		for (final AbstractReportMenu item: menuItems) {
			item.setState(MoveAction.NO_OP);
		}
	}
	
  	private void setItems(final List<AbstractReportMenu> menuItems) { 
		// Clearing first means a second call replaces the menus rather than adding to them.
		this.menuItems.clear();  
		this.menuItems.addAll(menuItems);
	}	
	
	
	static void setItems(final MenuStateHandler me, final List menuItems) {
		me.setItems(menuItems);
	}	
	}
