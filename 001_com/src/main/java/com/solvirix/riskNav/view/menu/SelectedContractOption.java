package com.solvirix.riskNav.view.menu;

import ji18n.RiskNavLanguage;

/**
 * Appends the selected reference contract hint to the option's label and sorts the option first.
 */
class SelectedContractOption extends DelegatingOption {

	SelectedContractOption(ReferenceContractOption inner) {
		super(inner);
	}

	@Override
	public String toString() {
		// The hint is only inserted when the text contains a closing html tag; plain labels stay
		// unchanged.
		return super.toString()
				.replace("</html>", " " + RiskNavLanguage.getInstance().getString("RiskNav.SelectedRefContract") + "</html>");
	}
	
	@Override
	protected Integer getPriority() {
		// Sorts as the empty option does, ahead of middle and default priorities.
		return getTopPriority();
	}
}
