package com.solvirix.riskNav.ondemand;

import java.util.concurrent.RejectedExecutionException;

/**
 * takes tasks from the blocking queue and dispatches them to the worker pool
 */
class QueueDispatcher implements Runnable
{
    final OnDemandQueryExecutor manager;
    
    QueueDispatcher(OnDemandQueryExecutor man) { manager = man; }
    
	@Override
	public void run()
	{
		while(true)
		{
			Runnable r;
			// An interrupt while waiting for a task ends the dispatcher.
			try { r = (Runnable)OnDemandQueryExecutor.getQueue(manager).take(); }  // blocking
			catch (InterruptedException e) { break; }
			try
			{
				// hand the task to the worker pool; when the maximum pool size has been reached, the rejection handler is called
				OnDemandQueryExecutor.getPool(manager).execute(r);               
			}
			catch(RejectedExecutionException e)
			{
				// all of the worker threads are busy... just wait a little 
				synchronized(this) { try { wait(2000L); } catch (InterruptedException ee) { break; } }
				// The task goes back to the tail of the queue, so tasks already waiting may run
				// before it.
				OnDemandQueryExecutor.getQueue(manager).add(r);             // put the task back in the queue
			}
		}
	}
}
