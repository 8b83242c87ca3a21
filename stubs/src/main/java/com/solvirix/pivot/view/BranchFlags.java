/* Stand-in for the pivot-grid library (com.solvirix.pivot): BranchFlags. */
package com.solvirix.pivot.view;

public class BranchFlags {
}
