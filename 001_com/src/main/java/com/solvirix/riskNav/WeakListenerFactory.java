package com.solvirix.riskNav;

import java.lang.ref.WeakReference;

/**
 * 
 * Wrapper producing a weak reference to a {@link ReportListener}.
 * 
 * 
 */
public class WeakListenerFactory {

	/**
	 * The returned listener holds the given one only weakly, so registering it does not keep the
	 * original listener reachable.
	 */
	public static ReportListener wrap(ReportListener l) {
		WeakReference<ReportListener> ref = new WeakReference<ReportListener>(l);
		return new WeakReportListener(ref);
	}

}
