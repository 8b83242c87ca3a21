package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import riskenv.IaTraderIf;
import riskenv.ia.FormatToolsIf;

/**
 * Static access of the actions and tasks to the central objects, the report of used features
 * and deferred tasks.
 */
public class AppLog {

	/** Never set: the callers' checks of this guard fall through to their own tests. */
	private static Object guard;

	private AppLog() {
	}

	static Object guard() {
		return guard;
	}

	/** Reports the use of a feature (a key of RiskNavFeatures) to the host once. */
	public static void recordEvent(String featureKey) {
		Messages.logEvent(featureKey);
	}

	public static RiskNavHost getHost() {
		return Messages.getHost();
	}

	public static RiskNavHost getRiskNavHost() {
		return getHost();
	}

	public static RiskNavHost getCentralPo() {
		return getHost();
	}

	public static RiskNavHost getManager() {
		return getHost();
	}

	public static TpsRegistry getTpsRegistry() {
		return Messages.getTpsRegistry();
	}

	public static TpsRegistry tpsRegistry() {
		return getTpsRegistry();
	}

	public static TpsRegistry getContractRegistry() {
		return getTpsRegistry();
	}

	public static IaTraderIf getTraderAdapter() {
		return Messages.getTrader();
	}

	public static IaTraderIf getPortfolioView() {
		return getTraderAdapter();
	}

	public static FormatToolsIf formats() {
		return Messages.getFormats();
	}

	public static int[] getFlags() {
		return Messages.flags();
	}

	public static void runDelayed(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}
}
