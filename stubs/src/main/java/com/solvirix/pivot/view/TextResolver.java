/* Stand-in for the pivot-grid library (com.solvirix.pivot): TextResolver. */
package com.solvirix.pivot.view;

public class TextResolver {
}
