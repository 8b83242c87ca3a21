/* Stand-in for the pivot-grid library (com.solvirix.pivot): Task, work the grid runs in its update queue. */
package com.solvirix.pivot.util;

public interface Task {

	void execute();
}
