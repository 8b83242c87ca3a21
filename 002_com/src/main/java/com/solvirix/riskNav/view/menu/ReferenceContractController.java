package com.solvirix.riskNav.view.menu;

import java.util.function.Supplier;

/**
 * Controller of the reference contract dialog. Releases the dialog content when destroyed.
 */
class ReferenceContractController extends ManagedDialogController<ReferenceContractDialogContent> {
	final ReportMenu2 menu;

	ReferenceContractController(ReportMenu2 mt, boolean reloadOnShow, Supplier dialogCreator) {

		super(mt, reloadOnShow, dialogCreator);
		menu = mt;
	}



	@Override
    public void destroy() {

    	ReportMenu2.getReferenceContractController(menu).getDialog().getContentPanel().release();
    	super.destroy();
    }
}
