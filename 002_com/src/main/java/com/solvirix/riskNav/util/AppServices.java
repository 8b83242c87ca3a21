package com.solvirix.riskNav.util;

import java.awt.Color;
import java.text.MessageFormat;

import javax.swing.UIManager;

import ji18n.RiskNavLanguage;

/**
 * Services of the risk navigator reached from anywhere: texts of the language by their full key
 * (no "RiskNav." prefix added), the theme and deferred tasks.
 */
public class AppServices {

	private AppServices() {
	}

	public static String translate(String key) {
		return RiskNavLanguage.getInstance().translate(key);
	}

	public static String getText(String key) {
		return translate(key);
	}

	public static String getMessage(String key) {
		return translate(key);
	}

	public static String getResourceString(String key) {
		return translate(key);
	}

	public static String formatMessage(String key, Object... args) {
		return MessageFormat.format(translate(key), args);
	}

	/** A dark theme is one whose panels are painted darker than middle grey. */
	public static boolean isDarkTheme() {
		final Color background = UIManager.getColor("Panel.background");
		if (background == null) {
			return false;
		}
		final float[] hsb = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null);
		return hsb[2] < 0.5f;
	}

	public static int[] getIntArrayState() {
		return RiskNavConstants.getSharedIntArray();
	}

	public static void schedule(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	public static void runTask(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	public static void runDelayed(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}
}
