package com.solvirix.riskNav;

import java.lang.ref.WeakReference;

/**
 * Factory for weakly held {@link ReportListener}s.
 */
public class ListenerWrapper {
	/** Wraps the listener so that it is held only through a {@link WeakReference} */
	public static ReportListener weakReference(ReportListener comp) {
		// Only the returned wrapper holds the listener, and only weakly, so the caller must keep
		// its own strong reference or it may be collected.
		WeakReference<ReportListener> host = new WeakReference<ReportListener>(comp);
		return new WeakReportListener(host);
	}
}
