package com.solvirix.riskNav.view.menu;

import java.util.function.Supplier;

/**
 * Controller of the reference contract dialog. Releases the dialog content when destroyed.
 */
class ReferenceContractController extends ManagedDialogController<ReferenceContractDialogContent> {
	final MenuHost menu;

	ReferenceContractController(MenuHost mt, boolean reloadOnShow, Supplier dialogCreator) {

		super(mt, reloadOnShow, dialogCreator);
		menu = mt;
	}



	@Override
    public void destroy() {

    	((ReferenceContractDialogContent) MenuHost.getReferenceContractController(menu).getDialog().getContentPanel()).release();
    	super.destroy();
    }
}
