package com.solvirix.riskNav.util;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.driver.RiskNavAdapterImpl;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaTraderIf;
import riskenv.ia.FormatToolsIf;

/**
 * Static helpers of the risk navigator: the texts of the language bundle (keys without the
 * "RiskNav." prefix), message formatting, MDX set expressions, deferred tasks and the report of
 * used features.
 */
public class Messages {

	private static final String PREFIX = "RiskNav.";

	/** Runs the deferred tasks; each task is then handed to the event dispatch thread. */
	private static final Timer TIMER = new Timer("RiskNavDeferred", true);

	private Messages() {
	}

	// ---- texts

	public static String translate(String key) {
		return RiskNavLanguage.getInstance().translate(PREFIX + key);
	}

	public static String getString(String key) {
		return translate(key);
	}

	public static String getText(String key) {
		return translate(key);
	}

	public static String get(String key) {
		return translate(key);
	}

	public static String text(String key) {
		return translate(key);
	}

	public static String getMessage(String key) {
		return translate(key);
	}

	public static String message(String key) {
		return translate(key);
	}

	public static String localize(String key) {
		return translate(key);
	}

	public static String getCaption(String key) {
		return translate(key);
	}

	public static String getLabel(String key) {
		return translate(key);
	}

	public static String getTitle(String key) {
		return translate(key);
	}

	public static String resolveText(String key) {
		return translate(key);
	}

	public static String toDisplayText(String key) {
		return translate(key);
	}

	/** Translates the key and fills the {n} placeholders of the text with the arguments. */
	public static String getMessage(String key, Object... args) {
		return MessageFormat.format(translate(key), args);
	}

	public static String formatMessage(String key, Object... args) {
		return getMessage(key, args);
	}

	/** Fills the {n} placeholders of an already translated pattern. */
	public static String format(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}

	/** The language the host runs in, as a feature key "RN.Lang.XX". */
	public static void setLanguageKey(String languageKey) {
		logEvent(languageKey);
	}

	// ---- MDX set expressions

	/** Crossjoin of two sets; a missing set leaves the other one. */
	public static String crossjoin(String set1, String set2) {
		if (set1 == null) {
			return set2;
		}
		if (set2 == null) {
			return set1;
		}
		return "Crossjoin(" + set1 + ", " + set2 + ")";
	}

	public static String crossJoin(String set1, String set2) {
		return crossjoin(set1, set2);
	}

	public static String crossjoinAll(String... sets) {
		String result = null;
		for (int i = sets.length - 1; i >= 0; i--) {
			result = crossjoin(sets[i], result);
		}
		return result;
	}

	public static String union(String set1, String set2) {
		if (set1 == null) {
			return set2;
		}
		if (set2 == null) {
			return set1;
		}
		return "Union(" + set1 + ", " + set2 + ")";
	}

	public static String hierarchize(String set) {
		return "Hierarchize(" + set + ")";
	}

	public static String toSet(String members) {
		return "{" + members + "}";
	}

	public static String asSet(String members) {
		return toSet(members);
	}

	// ---- deferred tasks

	/**
	 * Runs the task on the event dispatch thread after the delay in milliseconds; a delay of zero
	 * or less runs it as soon as the thread is free.
	 */
	public static void runLater(final Runnable task, long delayMillis) {
		if (delayMillis <= 0) {
			SwingUtilities.invokeLater(task);
			return;
		}
		TIMER.schedule(new TimerTask() {
			@Override
			public void run() {
				SwingUtilities.invokeLater(task);
			}
		}, delayMillis);
	}

	public static void runLater(Runnable task) {
		runLater(task, 0L);
	}

	public static void schedule(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void invokeLater(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void invokeLater(Runnable task) {
		runLater(task, 0L);
	}

	public static void runAfter(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void runDelayed(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void scheduleDelayed(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void postToUi(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void runOnGui(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void execute(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void post(Runnable task, long delayMillis) {
		runLater(task, delayMillis);
	}

	public static void runInUiThread(Runnable task) {
		runLater(task, 0L);
	}

	// ---- report of used features

	/** Reports the use of a feature (a key of RiskNavFeatures) to the host once. */
	public static void logEvent(String featureKey) {
		RiskNavFeatures.getInstance().reportFeature(featureKey, "1");
	}

	public static void logAction(String featureKey) {
		logEvent(featureKey);
	}

	public static void log(String featureKey) {
		logEvent(featureKey);
	}

	public static void record(String featureKey) {
		logEvent(featureKey);
	}

	public static void recordEvent(String featureKey) {
		logEvent(featureKey);
	}

	public static void logUsage(String featureKey) {
		logEvent(featureKey);
	}

	public static void track(String featureKey) {
		logEvent(featureKey);
	}

	public static void trackUsage(String featureKey) {
		logEvent(featureKey);
	}

	public static void markUsed(String featureKey) {
		logEvent(featureKey);
	}

	public static void recordUsage(String featureKey) {
		logEvent(featureKey);
	}

	public static void recordAction(String featureKey) {
		logEvent(featureKey);
	}

	// ---- shared state

	public static int[] flags() {
		return RiskNavConstants.getSharedIntArray();
	}

	// ---- the central objects

	/** The central position host of the plug-in, created by the adapter the host registered. */
	public static RiskNavHost getHost() {
		return ((RiskNavAdapterImpl) Directory.getInstance().getRiskNavAdapter()).getCentralPo();
	}

	public static RiskNavHost getObserver() {
		return getHost();
	}

	public static RiskNavHost getRiskNav() {
		return getHost();
	}

	public static RiskNavHost getRiskNavHost() {
		return getHost();
	}

	public static RiskNavHost observer() {
		return getHost();
	}

	public static RiskNavHost getCurrentSession() {
		return getHost();
	}

	public static RiskNavHost getCentralPo() {
		return getHost();
	}

	public static RiskNavHost getInstance() {
		return getHost();
	}

	/** The host's order entry. */
	public static IaTraderIf getTrader() {
		return getHost().getTrader();
	}

	/** The theoretical price registry of the central host. */
	public static TpsRegistry getTpsRegistry() {
		return getHost().getPersonality();
	}

	public static TpsRegistry registry() {
		return getTpsRegistry();
	}

	/** The host's number and date formats. */
	public static FormatToolsIf getFormats() {
		return Directory.getInstance().getIaAdapter().getFormatTools();
	}

	public static FormatToolsIf formats() {
		return getFormats();
	}

	public static FormatToolsIf getFormatTools() {
		return getFormats();
	}

	public static FormatToolsIf getLocaleFormats() {
		return getFormats();
	}

	public static FormatToolsIf getFormatter() {
		return getFormats();
	}

	public static FormatToolsIf getFormatSettings() {
		return getFormats();
	}

	public static FormatToolsIf getFormatProvider() {
		return getFormats();
	}
}
