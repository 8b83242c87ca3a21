package com.solvirix.riskNav.ondemand;

import java.util.concurrent.Executor;

/**
 * submits the request into the dispatcher's blocking queue
 */
class QueueingExecutor implements Executor
{
    final OnDemandQueryExecutor manager;
	
	QueueingExecutor(OnDemandQueryExecutor man) { manager = man; }
	
	@Override
	public void execute(Runnable r) 
	{ 
		// On the unbounded queue put() does not block; an interrupt drops the task without notice.
		try { OnDemandQueryExecutor.getQueue(manager).put(r); }  // queued for the dispatcher thread
		catch (InterruptedException e) {}
	}
}
