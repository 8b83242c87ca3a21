package com.solvirix.riskNav.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import com.ib.jolt.gui.components.FontAwareComboBox;

import riskenv.Directory;

/**
 * Dialogs and their texts: the texts come from the language bundle (keys without the
 * "RiskNav." prefix).
 */
public class DialogFactory {

	/** The look and feel's colors of panels and table grids. */
	public static final Color BACKGROUND = UIManager.getColor("Panel.background");
	public static final Color BACKGROUND_COLOR = BACKGROUND;
	public static final Color gridColor = UIManager.getColor("Table.gridColor");
	public static final Color borderColor = gridColor;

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

	public static String message(String key, String[] args) {
		return translate(key, args);
	}

	public static String createMessage(String key, String[] args) {
		return translate(key, args);
	}

	// ---- dialogs

	/** The host's topmost window, the parent of dialogs that belong to no portfolio window. */
	public static Window getMainFrame() {
		return Directory.getInstance().getIaAdapter().getTopmostWindow();
	}

	public static Window getMainWindow() {
		return getMainFrame();
	}

	/** The first of the titles, or the default title of a message dialog. */
	private static String titleOf(String[] titles) {
		return titles != null && titles.length > 0 ? titles[0] : UIManager.getString("OptionPane.messageDialogTitle");
	}

	public static void showMessage(Component parent, String message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	public static void showMessage(Component parent, String message, String title) {
		showMessage(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarning(Component parent, String message, String title) {
		showMessage(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarning(Component parent, String message, String[] titles) {
		showWarning(parent, message, titleOf(titles));
	}

	public static void showError(Component parent, String message, String title) {
		showMessage(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Component parent, String message, String[] titles) {
		showError(parent, message, titleOf(titles));
	}

	/** Asks the question with the option type's buttons and answers the option chosen. */
	public static int showConfirm(Component parent, String message, String title, int optionType) {
		return JOptionPane.showConfirmDialog(parent, message, title, optionType);
	}

	public static String formatMessage(String key, String[] args) {
		return translate(key, args);
	}

	// ---- components

	public static JSplitPane createSplitPane(int orientation, boolean continuousLayout) {
		return new JSplitPane(orientation, continuousLayout);
	}

	/** A combo box of the items that takes the user's fonts. */
	@SafeVarargs
	public static <E> FontAwareComboBox<E> createComboBox(E... items) {
		return new FontAwareComboBox<E>(new DefaultComboBoxModel<E>(items));
	}
}
