/* Stand-in for the pivot-grid library (com.solvirix.pivot): IconSet. */
package com.solvirix.pivot.icons;

public class IconSet {
}
