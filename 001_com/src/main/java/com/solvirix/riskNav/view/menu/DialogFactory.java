/*
 * One method, createDialog, builds a JDialog from a RiskNav context and a parent window.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavContext;

import java.awt.Window;

import javax.swing.JDialog;

/** 
* Creates dialogs on demand.
*
*/
interface DialogFactory {
	JDialog createDialog( RiskNavContext context, Window parent);
}
