package com.solvirix.riskNav.ondemand;

import java.util.concurrent.Executor;

/**
 * submits the request into the dispatcher's blocking queue
 */
class QueueingExecutor implements Executor
{
    final OnDemandQueryManager manager;
	
	QueueingExecutor(OnDemandQueryManager man) { manager = man; }
	
	@Override
	public void execute(Runnable r) 
	{ 
		// On the unbounded queue put() does not block; an interrupt drops the task without notice.
		try { OnDemandQueryManager.getQueue(manager).put(r); }  // queued for the dispatcher thread
		catch (InterruptedException e) {}
	}
}
