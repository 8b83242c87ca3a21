package com.solvirix.riskNav.model.olap;

/**
 * Pairs a task with the timestamp of the request that scheduled it, so stale tasks can be told
 * apart.
 */
class TimedTask  {
	/**
	 * the timestamp the task belongs to
	 */
	private final long time;
	private final Runnable task;

	public TimedTask(long tm, Runnable runnable) {
		this.time= tm;
		this.task= runnable;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return the task
	 */
	public Runnable getTask() {
		return task;
	}
}
