/*
 * Wraps a task so it runs only while the session id captured at creation matches the Directory's
 * current one and AppLog.isFresh accepts the stored timestamp. Otherwise the task is dropped
 * silently.
 */
package com.solvirix.riskNav.util;

import riskenv.Directory;

final class SessionGuardedTask implements Runnable
{
	final int sessionId;
	final long timestamp;
	final Runnable task;

	SessionGuardedTask(int sessionId, long timestamp, Runnable task)
	{
		this.sessionId = sessionId;
		this.timestamp = timestamp;
		this.task = task;
	}

	@Override public void run()
	{
		if(AppLog.guard() == null)
		{
			if(sessionId != Directory.getInstance().getSessionIdWeakLocking())
			{
				return;
			}
			if(AppLog.guard() != null)
			{
				run();
				return;
			}
			if((!AppLog.isFresh(timestamp)))
			{
				return;
			}
		}
		task.run();
	}
}
