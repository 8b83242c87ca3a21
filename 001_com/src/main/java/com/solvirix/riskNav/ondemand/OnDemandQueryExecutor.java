package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.db.DbUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs submitted tasks with:
 * <ol>
 * <li> a <b>dispatcher</b>: a daemon thread taking tasks off the blocking queue ($pending) </li>
 * <li> ThreadPoolExecutor's <b>workers</b>: a thread pool (maximum size is 6) running the dispatched tasks </li>
 * </ol>
 * Tasks are submitted through the queueing {@link Executor} returned by {@link #getExecutor(OnDemandQueryExecutor)}.
 */
class OnDemandQueryExecutor
{
	private static AtomicLong idCounter = new AtomicLong(0L);   // unique instance identifier
	/**
	 * Request numbers start at 1, while instance ids start at 0.
	 */
	private long requestCount = 1L;                             // progressive request number
	/**
	 * The id comes from a counter shared by all instances and also appears in the dispatcher
	 * thread's name.
	 */
	private long instanceId = idCounter.getAndIncrement();      // this instance ID

	private final Executor executor;                            // submitter
	private final ExecutorService workers;                      // workers pool
	private final LinkedBlockingQueue<Runnable> pending;        // blocking queue for task submission
	private final Thread dispatcherThread;                      // dispatcher thread
	
	
	OnDemandQueryExecutor()
	{
		// With no core threads and a SynchronousQueue, each task needs an idle or new thread; a
		// seventh concurrent task is rejected instead of queued.
		workers = new ThreadPoolExecutor(
				0,                                                      // no core threads
				6,                                                      // maximum number of concurrent requests
				30,                                                     // keep-alive timeout for idle threads
				TimeUnit.SECONDS,                                       // unit for the timeout
				new SynchronousQueue(),                                 // direct hand-off, the pool itself holds no waiting tasks
				new RejectHandler(this));                               // handles tasks rejected by the executor
		
		// dispatcher-side task queue: while all threads in the ThreadPoolExecutor are busy, incoming tasks are waiting in this unbounded queue 
		pending = new LinkedBlockingQueue<>(); 
		// The dispatcher is a daemon thread so it never keeps the JVM alive by itself.
		dispatcherThread = new Thread(new QueueDispatcher(this), "RiskNav-OnDemandQueryManager-" + instanceId);
		dispatcherThread.setDaemon(true);
		dispatcherThread.start();
		// Created last, so the queue and the dispatcher exist before any task can be submitted.
		executor= new QueueingExecutor(this);
	}
	
	private void shutdown()
	{
		// Interrupting the dispatcher ends its take() loop; tasks still in the pending queue are
		// then never dispatched.
		try { dispatcherThread.interrupt(); } catch (Exception e) {}
		// The pool is shut down only after the dispatcher is interrupted, so no new task is handed
		// to the pool while it is shutting down.
		DbUtils.shutdownAndAwait(workers, 20L, TimeUnit.SECONDS);
	}

	static void shutdownInstance(OnDemandQueryExecutor man) { man.shutdown(); }
	/**
	 * Instance state is reached only through these static helpers by other classes in the package.
	 */
	static Executor getExecutor(OnDemandQueryExecutor man) { return man.executor; }
	static long getInstanceId(OnDemandQueryExecutor man) { return man.instanceId; }
	/**
	 * The counter is not synchronized, so numbers are unique only when this is called from a
	 * single thread.
	 */
	static long nextRequestNumber(OnDemandQueryExecutor man) { return man.requestCount++; }
	/**
	 * The same queue the dispatcher takes from; anything added here waits for a free worker.
	 */
	static LinkedBlockingQueue getQueue(OnDemandQueryExecutor man) { return man.pending; }
	static ExecutorService getPool(OnDemandQueryExecutor man) { return man.workers; }
}
