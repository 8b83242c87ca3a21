package com.solvirix.riskNav.util;

import javax.swing.event.AncestorListener;

/**
 * Base class of the ancestor listeners installed by DebugShortcuts.
 */
abstract class AncestorAdapter implements AncestorListener {
	/**
	 * Shared type used by findAncestorListener to pick out listeners added by DebugShortcuts.
	 */
	AncestorAdapter() {
		// nothing
	}
}
