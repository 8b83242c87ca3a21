/*
 * Dialog controller that adds itself to the menu's dialog controller list while it is constructed,
 * first calling resetable() when reloadOnShow is true.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.DialogController;

import java.util.function.Supplier;

class ManagedDialogController<T extends BasicDialogContent<T>>
				extends
					DialogController<T>
{

	final ReportMenu2 menu2;


	/**
	 * @wbp.parser.constructor
	 */
	public ManagedDialogController(ReportMenu2 mt, boolean reloadOnShow, Supplier dialogCreator) {
		super(dialogCreator);
		menu2 = mt;
		if (reloadOnShow) resetable();
		ReportMenu2.getDialogControllers(mt).add(this);
	}
}
