/* Stand-in for the pivot-grid library (com.solvirix.pivot): PivotEnvironment, what the grid asks of its host (tasks, formats, progress bar). */
package com.solvirix.pivot;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JProgressBar;

import com.solvirix.pivot.util.FormatTools;

public interface PivotEnvironment {

	void applyInsertDeleteButton(JButton button);

	Color getInsertDeleteFocusedWindowColor();

	void runTask(Runnable r);

	FormatTools getFormatTools();

	JProgressBar getProgressBar();

	/** The host's environment; the grid runs its tasks through it. */
	static void setAdapter(PivotEnvironment env) {
		Holder.current = env;
	}

	static void setGuiAdapter(PivotEnvironment env) {
		Holder.current = env;
	}

	static PivotEnvironment getAdapter() {
		return Holder.current;
	}

	/** Runs the task through the host, or on the caller's thread without one. */
	static void run(Runnable r) {
		PivotEnvironment e = Holder.current;
		if (e != null) {
			e.runTask(r);
		} else {
			r.run();
		}
	}

	final class Holder {
		static volatile PivotEnvironment current;

		private Holder() {
		}
	}
}
