/*
 * Maps a server issue string to localized text; null or unmatched input gets the unknown-reason
 * text.
 */
package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.util.DialogFactory;

public class OdmErrorTranslator {

	public String translateReason(String issue) {
		String translated = issue;
		if (translated != null && issue.contains("[REJECTED PAPER]"))
			return DialogFactory.getText("OdmError.RejectedLargePaperPortfolio");

		if ("Input message too long".equals(translated))
			return DialogFactory.getText("OdmError.PortfolioTooLarge");
		
		// Text that already looks like a key, such as one starting with OdmError., is looked up
		// unchanged.
		if (translated != null && (translated.startsWith("RiskNav.OdmError") || translated.startsWith("OdmError."))) {
			return DialogFactory.getText(issue);
		}
		
		return DialogFactory.getText("OdmError.UnknownReason");
	}

}
