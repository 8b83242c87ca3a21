/*
 * Pairs a Runnable with a long timestamp in final fields, storing both exactly as given.
 */
package com.solvirix.riskNav.model.olap;

/**
 * Holds a task together with its timestamp.
 */
class TimedTask {
	private final long timestamp;
	private final Runnable task;
	
	public TimedTask(final long timestamp, final Runnable task) {
		super();
		this.timestamp = timestamp;
		this.task = task;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public Runnable getTask() {
		return task;
	}
}
