/*
 * Builds the worker threads of an AggregatorExecutor under the name prefix TPS-Aggregator- and
 * stores each one on the owner, which compares against it in isCurrentThread.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.util.concurrent.DaemonThreadFactory;
import com.ib.jolt.util.concurrent.PoolThreadFactory;
import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.ThreadFactory;

class AggregatorThreadFactory implements ThreadFactory {


  final ThreadFactory factory;
  final String name;
  final AggregatorExecutor owner;

  AggregatorThreadFactory(AggregatorExecutor owner, String name) {
    this.owner = owner;
    this.name = name;
    this.factory = new DaemonThreadFactory(new PoolThreadFactory("TPS-Aggregator-" + name));
  }


  @Override
  public Thread newThread(Runnable runnable) {
    String[] flags = TpsFlags.get();
    if (flags != null) {
      if (owner.getCollector().isDestroyed()) {
        LogWriter.Error(owner, "Already destroyed!");
        return null;
      }
      owner.setThread(factory.newThread(runnable));
    }
    return owner.getThread();
  }
}
