/*
 * Binds Ctrl+C, Ctrl+V, Delete and F3 on a root pane, active while any component inside it has
 * focus, to copy, paste, remove and focus actions for one portfolio. install writes both the input
 * map entries and the matching action map entries and records the pane in a shared static list.
 * uninstall and uninstallAll pass panes to DebugShortcuts.removeAll with the same condition and
 * action names, so those names must match what install binds.
 */
package com.solvirix.riskNav.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import com.solvirix.riskNav.db.Portfolio;

/**
 * This class utility to install and uninstall the bindings of the particular KeyStroke to position action like: copy,
 * paste, remove, focus panel, to the JRootPane component.
 */
public class PositionKeyBindings {

	private static final String COPY_POSITION_KEY = "COPY_POSITION";
	private static final String PASTE_POSITION_KEY = "PASTE_POSITION";
	private static final String REMOVE_POSITION_KEY = "REMOVE_POSITION";
	private static final String FOCUS_NAN_TOOLTIP_KEY = "FOCUS_NAN_TOOLTIP";

	private static final int WHEN_ANCESTOR_OF_FOCUSED_COMPONENT = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

	/**
	 * The names handed to removal; any binding added in install needs its name here too, or
	 * uninstall leaves it behind.
	 */
	private static final List<String> ACTION_KEYS = Collections.unmodifiableList(Arrays
			.asList(COPY_POSITION_KEY, PASTE_POSITION_KEY, REMOVE_POSITION_KEY, FOCUS_NAN_TOOLTIP_KEY));

	/**
	 * Shared by every call; a pane stays referenced here until uninstall removes it.
	 */
	private static final List<JRootPane> installedPanes = new ArrayList<>();

	public static synchronized void uninstallAll() {
		DebugShortcuts.removeAll(installedPanes, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, ACTION_KEYS);
	}

	public static void uninstall(JRootPane rootPane) {
		// Wraps the single pane in a list so the same removal helper used for all panes can be
		// reused.
		List<JRootPane> pane = new ArrayList<>(1);
		pane.add(rootPane);
		DebugShortcuts.removeAll(pane, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, ACTION_KEYS);
		installedPanes.remove(rootPane);
	}

	public static void install(final JRootPane pane, Portfolio portfolio) {
		installedPanes.add(pane);
		// The actions get only a weak reference, so these bindings alone do not keep the portfolio
		// reachable.
		final WeakReference<Portfolio> portfolioRef = new WeakReference<>(portfolio);

		// to make sure removal is not enabled for portfolios that do not support it
		boolean removeDisabled = portfolio.isBasket() || portfolio.isReadOnly();
		// After negation the flag is true when removal is allowed: a basket or read-only portfolio
		// yields false, so Delete is neither bound nor given an action.
		removeDisabled = !removeDisabled;

		InputMap inputMap = pane.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		inputMap.put(keyStroke, COPY_POSITION_KEY);

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		inputMap.put(keyStroke, PASTE_POSITION_KEY);

		if (removeDisabled) {
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
			inputMap.put(keyStroke, REMOVE_POSITION_KEY);
		}

		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
		inputMap.put(keyStroke, FOCUS_NAN_TOOLTIP_KEY);

		// Writes back the same map obtained above, after the new key strokes were added to it.
		pane.setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
		ActionMap actionMap = pane.getActionMap();
		actionMap.put(COPY_POSITION_KEY, new CopyContractsAction(COPY_POSITION_KEY, portfolioRef));
		actionMap.put(PASTE_POSITION_KEY, new RefreshAction(PASTE_POSITION_KEY, portfolioRef));

		if (removeDisabled) {
			actionMap.put(REMOVE_POSITION_KEY, new ApplyPivotSelectionAction(REMOVE_POSITION_KEY, portfolioRef));
		}
		final WeakReference<JRootPane> paneRef = new WeakReference<>(pane);

		// F3's action is the only one that also gets the pane, again held weakly.
		actionMap.put(FOCUS_NAN_TOOLTIP_KEY, new ShowPanelAction(FOCUS_NAN_TOOLTIP_KEY, portfolioRef, paneRef));
		pane.setActionMap(actionMap);
	}
}
