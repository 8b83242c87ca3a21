/*
 * Enum of three direction values, UP, DOWN and NONE, without fields or methods.
 */
package com.solvirix.riskNav.view.menu;

enum ResolveDirection {
	UP, DOWN, NONE;
}
