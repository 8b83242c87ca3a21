package com.solvirix.riskNav.model;

/**
 * Marker type for the package-private constructor of {@link SliceSelectionListener}.
 */
class PrivateAccessTag
{
	// no instance state
}
