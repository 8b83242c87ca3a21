/* Stand-in for the pivot-grid library (com.solvirix.pivot): BranchFlagsProvider. */
package com.solvirix.pivot.view;

public interface BranchFlagsProvider {
}
