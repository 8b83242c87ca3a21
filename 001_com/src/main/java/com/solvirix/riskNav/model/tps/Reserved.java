/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.solvirix.riskNav.model.tps;

class Reserved {
}
