/*
 * Checked exception type that has no message, cause or fields of its own.
 */
package com.solvirix.riskNav.model.olap;

public class OlapException extends Exception {}
