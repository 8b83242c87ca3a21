/*
 * Declares an empty package-private class with no members.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

class EmptyTpsMarker {}
