package com.solvirix.riskNav.util;

/**
 * Caption holds the confidence level as shown to the user.
 */
public enum RiskNavConstants$Confidence {
		R95("95%"),
		R99("99%"),
		R995("99.5%");
		
		private final String caption_;
		RiskNavConstants$Confidence(String caption) {
			caption_ = caption;
		}
		public String getCaption() {
			return caption_;
		}
	}
