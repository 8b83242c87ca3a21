/* Stand-in for the pivot-grid library (com.solvirix.pivot): Result. */
package com.solvirix.pivot.model;

public class Result {
}
