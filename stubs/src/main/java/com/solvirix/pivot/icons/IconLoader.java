/* Stand-in for the pivot-grid library (com.solvirix.pivot): IconLoader. */
package com.solvirix.pivot.icons;

public class IconLoader {
}
