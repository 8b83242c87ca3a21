/*
 * Wraps a database task so it runs only while its Condition still tests true. It measures the CPU
 * time the task used on the current thread and logs slow runs with the stack captured at
 * submission. Any exception from the test or the task is logged rather than thrown out of run.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

class ConditionalRunnable implements Runnable
{
	/**
	 * Created with the task so its stack trace shows where the task was submitted, not where it
	 * ran.
	 */
	private final Exception slowTaskStack = new Exception("Slow DB stack");

	private final Runnable task;
	private final Condition invoker;

	public ConditionalRunnable(Runnable t, Condition i)
	{
		task = t;
		invoker = i;
	}

	@Override
	public void run()
	{
		try
		{
			// The condition is tested on the running thread just before the task, so a task whose
			// invoker is gone is skipped and logged only at info level.
			if (invoker.test())
			{
				ThreadMXBean bean = ManagementFactory.getThreadMXBean();
				long cpuTime = bean.getCurrentThreadCpuTime();
				task.run();
				// CPU time in milliseconds
				long effective = (bean.getCurrentThreadCpuTime() - cpuTime) / 1000000L;
				// Example: 4,200,000,000 ns of thread CPU time gives 4200 ms, above the 4000 ms
				// limit, so a warning is logged. Time spent waiting is not counted.
				if (effective > 4000L) LogWriter.Warn(this, "Slow db task!", effective, slowTaskStack); //$NON-NLS-1$
			}
			else
				LogWriter.Info(this, "Interrupted db task, as invoker is not alive!", slowTaskStack); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			LogWriter.Error(this, "Unexpected error with db task!", e); //$NON-NLS-1$
		}
	}
}
