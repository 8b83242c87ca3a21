package com.solvirix.riskNav.view.menu;

import ji18n.RiskNavLanguage;

/**
 * Marks an entry as the current selection and always sorts it at TOP_ORDER.
 */
class SelectedReferenceContract extends WrappedReferenceContract {

	SelectedReferenceContract(ReferenceContract entry) {
		super(entry);
	}

	/**
	 * Provides the wrapped entry's label with a localized selected marker appended inside the HTML markup.
	 */
	@Override
	public String toString() {
		String wrappedLabel = super.toString();
		String localizedSelectedLabel = RiskNavLanguage.getInstance().translate("RiskNav.SelectedRefContract");
		// The marker is added only if the label contains "</html>". A plain-text label is returned
		// unchanged.
		return wrappedLabel.replace("</html>", " " + localizedSelectedLabel + "</html>");
	}
	
	/**
	 * Always the order of entries.TOP_ORDER.
	 */
	@Override
	protected Integer getSortOrder() {
		return ReferenceContract.TOP_ORDER;
	}
}
