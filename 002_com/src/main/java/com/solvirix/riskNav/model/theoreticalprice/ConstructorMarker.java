package com.solvirix.riskNav.model.theoreticalprice;

/**
 * Marker type used only as a constructor parameter, giving package access
 * to an otherwise private constructor.
 *
 */
class ConstructorMarker {
}
