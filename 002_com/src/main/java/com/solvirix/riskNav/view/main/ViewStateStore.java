/*
 * Keeps a current and a previous ViewState and pushes the current one to its single listener after
 * every change. reset must run before the other methods, because they read current, which starts
 * out null. Each method asserts it runs on the event dispatch thread unless the last reset passed
 * dirty as true. undo saves current as previous and publishes a loaded copy; redo restores
 * previous while keeping obsolescence.
 */
package com.solvirix.riskNav.view.main;

import java.util.List;

import javax.swing.SwingUtilities;

/** Stores the available {@link ViewState}s and publishes them on state changes. */
class ViewStateStore {

    private final StateListener listener;

    private ViewState previous;

    private ViewState current;

    private boolean dirty;

    public ViewStateStore(final StateListener listener) {
        this.listener = listener;
    }

    public void reset(boolean dirty) {
        this.dirty = dirty;
        // dirty is stored before the check, so reset(true) can itself run off the event dispatch
        // thread.
        checkThread();
        previous = ViewState.emptyState();
        current = ViewState.emptyState();
        publish();
    }

    public void setWarnings(List<String> msgs) {
        checkThread();
        // Warnings replace the message and the loaded flag; only obsolete carries over, and an
        // obsolete result drops the list.
        current = ViewState.messagesState(current.isObsolete(), msgs);
        publish();
    }

    public void undo() {
        checkThread();
        previous = current;
        current = ViewState.loadedCopyOf(previous);
        publish();
    }

    public void redo() {
        checkThread();
        current = current.isObsolete() ? ViewState.obsoleteCopyOf(previous) : previous;
        publish();
    }

    public void markObsolete() {
        checkThread();
        current = ViewState.obsoleteCopyOf(current);
        publish();
    }

    public void setMessage(String message) {
        checkThread();
        ViewState state = ViewState.ofTextValue(message);
        current = current.isObsolete() ? ViewState.obsoleteCopyOf(state) : state;
        publish();
    }

    private void publish() {
        listener.onStateChanged( current);
    }

    private void checkThread() {
        assert dirty || SwingUtilities.isEventDispatchThread();
    }
}
