package com.solvirix.riskNav.util;

import java.util.Objects;

import riskenv.ia.FormatToolsIf;

/**
 * Static helpers of the status bar and the cell editors: texts of the language bundle (keys
 * without the "RiskNav." prefix), deferred tasks, the host's formats and switches.
 */
public class RiskNavUtil {

	/**
	 * Holds static helpers only, so it has no instances.
	 */
	private RiskNavUtil() {
	}

	public static String getText(String key) {
		return Messages.translate(key);
	}

	public static void schedule(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	public static void invokeLater(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	/** The host's number and date formats. */
	public static FormatToolsIf getLocaleSettings() {
		return Messages.getFormats();
	}

	public static FormatToolsIf getFormatFactory() {
		return Messages.getFormats();
	}

	/**
	 * Objects.equals makes two null groups the same group, while a null and a non-null group
	 * differ.
	 */
	public static boolean sameIndustryGroup(Object group1, Object group2) {
		return Objects.equals(group1, group2);
	}

	/** A switch given to the program as a system property; the default when it is not set. */
	public static boolean getBooleanProperty(String name, boolean defaultValue) {
		// The value is trimmed, so " true " counts as true. Any set value other than "true" in any
		// case gives false, not the default.
		final String value = System.getProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
