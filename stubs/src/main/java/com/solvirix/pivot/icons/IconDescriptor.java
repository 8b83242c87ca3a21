/* Stand-in for the pivot-grid library (com.solvirix.pivot): IconDescriptor. */
package com.solvirix.pivot.icons;

public class IconDescriptor {
}
