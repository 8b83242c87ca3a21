/*
 * Builds view snapshots through package-level factories, each of which calls a private builder:
 * empty, text-only, warnings list, loaded copy and obsolete copy. Each snapshot records loaded,
 * stale, a single message, a list of messages and an obsolete flag. The message list is copied at
 * construction, so later changes to the caller's list do not affect the snapshot. getMessages
 * returns that internal copy itself.
 */
package com.solvirix.riskNav.view.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable snapshot of the view state.
 */
public class ViewState {

    private final boolean loaded;

    private final boolean stale;

    private final String message;

    private final List<String> messages;

    private final boolean obsolete;

    private static ViewState ofText(String message) {
        // Text states are stale and not loaded, with no warnings and not obsolete; ViewStateStore
        // reapplies obsolescence when the current state is obsolete.
        return new ViewState(false, true, message, Collections.<String>emptyList(), false);
    }

    private static ViewState loadedCopy(ViewState state) {
        // Keeps stale and the message but drops the warnings and clears obsolete; for example, a
        // stale text state becomes loaded and stale with the same text.
        return new ViewState(true, state.stale, state.getMessage(), Collections.<String>emptyList(), false);
    }

    private static ViewState withMessages(boolean obsolete, List<String> msgs) {
        ViewState s = new ViewState(false, false, "", msgs, false);
        // Obsolete wrapping goes through obsoleteCopy, which also empties the messages, so
        // withMessages(true, [a]) yields an obsolete state with an empty list.
        return obsolete ? obsoleteCopy(s) : s;
    }

    private static ViewState obsoleteCopy(ViewState state) {
        // Keeps loaded and stale but clears both the message and the messages.
        return new ViewState(state.isLoaded(), state.isStale(), "", Collections.<String>emptyList(), true);
    }

    private static ViewState empty() {
        return new ViewState(false, false, "", Collections.<String>emptyList(), false);
    }

    private ViewState(boolean loaded, boolean stale, String message, List<String> messages, boolean obsolete) {
        super();
        this.loaded = loaded;
        this.stale = stale;
        this.message = message;
        // A null list becomes the shared empty list; any other list is copied.
        this.messages = messages == null ? Collections.<String>emptyList() : new ArrayList<String>(messages);
        this.obsolete = obsolete;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isStale() {
        return stale;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    static ViewState emptyState() {
        return empty();
    }

    static ViewState messagesState(boolean obsolete, List<String> msgs) {
        return withMessages(obsolete, msgs);
    }

    static ViewState loadedCopyOf(ViewState state) {
        return loadedCopy(state);
    }

    static ViewState obsoleteCopyOf(ViewState state) {
        return obsoleteCopy(state);
    }

    static ViewState ofTextValue(String message) {
        return ofText(message);
    }
}
