package com.solvirix.riskNav;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Component listener that forwards resize and show events to the
 * {@link RiskNavFrame} that owns it. */
class RiskNavResizeListener extends ComponentAdapter {
    /**
     * Held strongly, so this listener keeps the session reachable for as long as the component
     * holds the listener.
     */
    final RiskNavFrame owner;
    /** @param owner The session that receives the events. */
    RiskNavResizeListener(RiskNavFrame owner) {
        this.owner = owner;
    }
    /** @see RiskNavFrame#onComponentResized(RiskNavFrame, ComponentEvent) */
    @Override public void componentResized(ComponentEvent ev) {
        // The static hook receives the owner explicitly, so one handler serves every session.
        RiskNavFrame.onComponentResized(owner, ev);
    }
    /** @see RiskNavFrame#onComponentShown(RiskNavFrame) */
    @Override public void componentShown(ComponentEvent ev) {
        RiskNavFrame.onComponentShown(owner);
    }
}
