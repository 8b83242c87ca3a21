/*
 * Runs aggregation work on a one-thread scheduled pool that stops taking work once its collector
 * is destroyed. execute logs any exception thrown by a task, while schedule takes its delay in
 * seconds. AggregatorThreadFactory stores the pool's thread back here, so isCurrentThread can
 * recognise it.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.concurrent.MoreExecutors;
import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AggregatorExecutor implements Destroyable {


  private final ScheduledExecutorService executor;

  private Thread thread = null;


  private final Destroyables.CollectorView collector;


  public AggregatorExecutor(String name, Destroyables.CollectorView collector) {
    this.collector = collector;
    // One core thread; with DiscardPolicy, tasks rejected after shutdown are dropped silently
    // instead of throwing.
    this.executor = new ScheduledThreadPoolExecutor(1, new AggregatorThreadFactory(this, name), new ThreadPoolExecutor.DiscardPolicy());
  }


  protected boolean isCurrentThread() {
    return Thread.currentThread() == thread;
  }


  /**
   * Once the collector is destroyed (with TpsFlags.get() non-null) the task is dropped; an
   * exception from the task is logged rather than reaching the pool thread.
   */
  protected void execute(Runnable runnable) {
    String[] flags = TpsFlags.get();
    if (flags == null || !collector.isDestroyed()) {
      if (flags == null || executor != null) {
        Runnable wrappedRunnable = () -> runSafely(runnable);
        executor.execute(wrappedRunnable);
      }
    }

  }


  /**
   * The raw task is scheduled without the logging wrapper; the method returns null when the call
   * is skipped after destroy.
   */
  public Future<?> schedule(Runnable runnable, long delay) {
    String[] flags = TpsFlags.get();
    if (flags == null || !collector.isDestroyed()) {
      ScheduledExecutorService exec = executor;
      if (flags == null || exec != null) {
        return exec.schedule(runnable, delay, TimeUnit.SECONDS);
      }
    }

    return null;
  }

  @Override
  public synchronized void destroy() {
    String[] flags = TpsFlags.get();
    if (flags != null) {
      if (thread == null) {
        return;
      }
      MoreExecutors.shutDownNowWithoutExceptions(executor);
    }
    thread = null;
  }

  private void runSafely(Runnable runnable) {
    try {
      runnable.run();
    } catch (Exception e) {
      LogWriter.Error(this, e);
    }
  }

  Destroyables.CollectorView getCollector() {
    return collector;
  }

  void setThread(Thread thread) {
    this.thread = thread;
  }

  Thread getThread() {
    return thread;
  }
}
