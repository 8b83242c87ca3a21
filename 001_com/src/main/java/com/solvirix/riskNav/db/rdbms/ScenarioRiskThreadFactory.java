/*
 * ThreadFactory for the scenario risk updater. Each thread it makes is a daemon, so it does not
 * keep the JVM alive. Each one gets the same name and priority MIN_PRIORITY + 1, which is 2, and
 * its creation is logged.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.ThreadFactory;

/**	create a thread to run in **/
class ScenarioRiskThreadFactory implements ThreadFactory {
	private final ScenarioRiskStore owner;

	ScenarioRiskThreadFactory(ScenarioRiskStore owner) {
		this.owner = owner;
	}

	@Override
	public Thread newThread(Runnable registeredTask) {
		
		Thread thread = new Thread(registeredTask, "RiskNav-ScenarioRisk-Updater");
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY + 1);
		
		LogWriter.Info(this, "RiskNav-ScenarioRisk-Updater", "created"); //startup
		
		return thread;
	}

}
