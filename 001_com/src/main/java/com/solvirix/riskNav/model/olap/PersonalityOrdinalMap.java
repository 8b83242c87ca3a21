/*
 * Maps three TraderPersonality ordinals to the codes 1 to 3; any other personality reads 0.
 */
package com.solvirix.riskNav.model.olap;

/**
 * Ordinal map for trader personalities.
 */
class PersonalityOrdinalMap {
	
	static final int[] personalityOrdinals = new int[TraderPersonality.values().length];
	static {
		personalityOrdinals[TraderPersonality.LONG_SHORT_EQUITY.ordinal()] 	= 1;
		personalityOrdinals[TraderPersonality.OPTIONS.ordinal()]			= 2;
		personalityOrdinals[TraderPersonality.HEDGED_EQUITY.ordinal()] 		= 3;
	}
	
}
