package com.solvirix.riskNav.ondemand;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Called by the worker pool of an {@link OnDemandQueryExecutor} when all its workers are busy:
 * refuses the task, so that the dispatcher waits and puts it back in the pending queue.
 */
class RejectHandler implements RejectedExecutionHandler
{
	/**
	 * Kept only so the rejection message can name the instance id.
	 */
	final OnDemandQueryExecutor manager;

	RejectHandler(OnDemandQueryExecutor man) { manager = man; }

	@Override
	public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
	{
		// Throwing hands the refusal back to whoever called execute on the pool. The size in the
		// message is 6 for pools built by OnDemandQueryExecutor.
		throw new RejectedExecutionException("All " + executor.getMaximumPoolSize() + " on-demand workers of "
				+ OnDemandQueryExecutor.getInstanceId(manager) + " are busy");
	}
}
