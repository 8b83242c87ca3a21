package com.solvirix.riskNav;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Component listener that forwards resize and show events to the
 * {@link ConnectedRiskSession} that owns it. */
class RiskNavResizeListener extends ComponentAdapter {
    /**
     * Held strongly, so this listener keeps the session reachable for as long as the component
     * holds the listener.
     */
    final ConnectedRiskSession owner;
    /** @param owner The session that receives the events. */
    RiskNavResizeListener(ConnectedRiskSession owner) {
        this.owner = owner;
    }
    /** @see ConnectedRiskSession#onComponentResized(ConnectedRiskSession, ComponentEvent) */
    @Override public void componentResized(ComponentEvent ev) {
        // The static hook receives the owner explicitly, so one handler serves every session.
        ConnectedRiskSession.onComponentResized(owner, ev);
    }
    /** @see ConnectedRiskSession#onComponentShown(ConnectedRiskSession) */
    @Override public void componentShown(ComponentEvent ev) {
        ConnectedRiskSession.onComponentShown(owner);
    }
}
