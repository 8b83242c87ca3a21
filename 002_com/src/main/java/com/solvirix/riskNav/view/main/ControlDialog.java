package com.solvirix.riskNav.view.main;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.ref.contract.Contract;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

/**
 * Editor of the position increments by asset type: OK sends the sizes to the listener and
 * refreshes the report, Cancel rolls back to the sizes shown on opening. A refresh paused for the
 * editing resumes when the dialog closes.
 */
public class ControlDialog extends BasicDialogContent<ControlDialog> {

	/**
	 * Resolved once, when the class loads.
	 */
	private static final String titleKey = Messages.getString("PositionIncrementByAssetType");

	private final PerAssetTypeSettingsPanel limits;
	private final ActionListener listener;
	private final ReportRefresher params;
	private final PanelHost config;
	/**
	 * The sizes shown on opening; Cancel puts them back.
	 */
	private Map<Contract.AssetType, Integer> savedSizes;
	/**
	 * True while a refresh this editor paused is still owed; cleared when it runs, so it runs
	 * once.
	 */
	private boolean refreshPaused;

	private ControlDialog(PerAssetTypeSettingsPanel limits, ActionListener listener, ReportRefresher params, PanelHost config) {
		super(MenuItemFactory.DIALOG_FONT_TYPE, new BorderLayout());
		this.limits = limits;
		this.listener = listener;
		this.params = params;
		this.config = config;
		add(limits, BorderLayout.CENTER);
	}

	static BasicDialog<ControlDialog> create(PerAssetTypeSettingsPanel limits, ActionListener listener, ReportRefresher params, PanelHost config) {
		ControlDialog content = new ControlDialog(limits, listener, params, config);
		RiskNavContext context = config.getTab();
		// With no tab, the dialog has no owner window.
		BasicDialog<ControlDialog> dialog = new BasicDialog<>(context == null ? null : context.getWindow(), titleKey, content);
		dialog.setResizable(false);
		return dialog;
	}

	/**
	 * Shows the editor on the current sizes; paused tells whether the report's refresh was stopped
	 * for the editing.
	 */
	public void setRefreshPaused(boolean paused) {
		refreshPaused = paused;
		// Taken before the dialog shows, so Cancel restores what was there.
		savedSizes = limits.getOrderSizes();
		limits.setAvailableTypes(config.getPortfolio());
		getDialog().pack();
		getDialog().setVisible(true);
	}

	@Override
	public boolean onOK() {
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Messages.getString("SendAndSave")));
		// Cleared before refreshing, so a later close doesn't refresh again.
		refreshPaused = false;
		params.refresh();
		return true;
	}

	@Override
	public void onCancel() {
		limits.setOrderSizes(savedSizes);
		resumeRefresh();
	}

	/** the editor goes away with its panel */
	public void onClose() {
		resumeRefresh();
	}

	private void resumeRefresh() {
		// Only a refresh paused for the editing is resumed; a second cancel or close does nothing.
		if (!refreshPaused)
			return;
		refreshPaused = false;
		params.refresh();
	}
}
