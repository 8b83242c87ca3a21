/*
 * Creates threads named ST[n], taking n from SimplifiedPscanRequester's shared counter.
 */
package com.solvirix.riskNav.riskpstp;

import java.util.concurrent.ThreadFactory;

final class ScanThreadFactory implements ThreadFactory {
	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "ST[" + SimplifiedPscanRequester.threadCounter.incrementAndGet() + "]");
	}
}
