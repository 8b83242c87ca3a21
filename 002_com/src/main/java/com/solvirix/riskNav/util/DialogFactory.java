package com.solvirix.riskNav.util;

/**
 * Dialogs and their texts: the texts come from the language bundle (keys without the
 * "RiskNav." prefix).
 */
public class DialogFactory {

	private DialogFactory() {
	}

	public static String translate(String key) {
		return Messages.translate(key);
	}

	/** Translates the key and fills the {n} placeholders with the arguments. */
	public static String translate(String key, String[] args) {
		return Messages.getMessage(key, (Object[]) args);
	}

	public static String getText(String key) {
		return translate(key);
	}

	public static String getString(String key) {
		return translate(key);
	}

	public static String getMessage(String key) {
		return translate(key);
	}

	public static String message(String key) {
		return translate(key);
	}

	public static String get(String key) {
		return translate(key);
	}

	public static String getHintText(String key) {
		return translate(key);
	}

	public static String get(String key, String[] args) {
		return translate(key, args);
	}

	public static String format(String key, String[] args) {
		return translate(key, args);
	}

	public static String formatText(String key, String[] args) {
		return translate(key, args);
	}
}
