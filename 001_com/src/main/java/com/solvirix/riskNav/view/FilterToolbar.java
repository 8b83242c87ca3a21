package com.solvirix.riskNav.view;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The filter bar's tool row parts that move with the bar: the currency field beside the refresh and
 * reset buttons and the status row under the bar. The summary card borrows them, and the filter bar
 * puts them back when it is shown again.
 */
public class FilterToolbar {

	private final JPanel currencyField = new JPanel(new BorderLayout());
	private final JPanel statusBar = new JPanel(new BorderLayout());

	public JPanel getCurrencyField() {
		return currencyField;
	}

	public JPanel getStatusBar() {
		return statusBar;
	}
}
