/*
 * Holds the current and previous report states and publishes the current one to a listener after
 * every change. All methods expect the event dispatch thread, which is checked only when
 * assertions are on. initialize must run first, because every other method reads the current
 * state. initialize, undo and clearSelection do nothing while a message is pending.
 */
package com.solvirix.riskNav.view.main;

import java.util.List;

import javax.swing.SwingUtilities;

class UndoRedoManager {
	private final ReportStateListener listener;
	private ReportState previous;
	private ReportState current;
	static final boolean assertionsDisabled = !UndoRedoManager.class.desiredAssertionStatus();

	public UndoRedoManager(final ReportStateListener listener) {
		this.listener = listener;
	}

	public void initialize() {
		if (MainView.pendingMessage() == null) {
			if (!assertionsDisabled && !SwingUtilities.isEventDispatchThread()) {
				throw new AssertionError();
			}
			previous = ReportState.initial();
			current = ReportState.initial();
			publish();
		}
	}

	public void setItems(final List<String> itemsList) {
		if (!assertionsDisabled && !SwingUtilities.isEventDispatchThread()) {
			throw new AssertionError();
		}
		final boolean dirty = current.isDirty();
		// If the current state is dirty, the new state drops these items (see
		// ReportState.ofItems).
		current = ReportState.ofItems(dirty, itemsList);
		publish();
	}

	public void undo() {
		if (MainView.pendingMessage() == null) {
			if (assertionsDisabled || SwingUtilities.isEventDispatchThread()) {
				previous = current;
				// Saves the current state as previous and switches to a show-all copy, which drops
				// the items and clears dirty.
				current = ReportState.showAllCopy(previous);
				publish();
			} else {
				throw new AssertionError();
			}
		}
	}

	public void toggleSelection() {
		if (!assertionsDisabled && !SwingUtilities.isEventDispatchThread()) {
			throw new AssertionError();
		}
		final boolean dirty = current.isDirty();
		// Swaps back to the previous state, carrying a dirty mark over as a dirty copy.
		current = dirty ? ReportState.dirtyCopy(previous) : previous;
		publish();
	}

	public void clearSelection() {
		if (MainView.pendingMessage() == null) {
			if (assertionsDisabled || SwingUtilities.isEventDispatchThread()) {
				current = ReportState.dirtyCopy(current);
				publish();
			} else {
				throw new AssertionError();
			}
		}
	}

	public void setFilter(String text) {
		if (!assertionsDisabled && !SwingUtilities.isEventDispatchThread()) {
			throw new AssertionError();
		}
		ReportState state = ReportState.filteredCopy(text);
		current = current.isDirty() ? ReportState.dirtyCopy(state) : state;
		publish();
	}

	private void publish() {
		listener.onStateChanged(current);
	}
}
