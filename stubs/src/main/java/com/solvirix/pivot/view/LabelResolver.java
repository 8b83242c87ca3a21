/* Stand-in for the pivot-grid library (com.solvirix.pivot): LabelResolver. */
package com.solvirix.pivot.view;

public class LabelResolver {
}
