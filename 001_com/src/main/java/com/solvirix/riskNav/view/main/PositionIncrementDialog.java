/*
 * Edits per-asset-type position increments in a dialog. Showing it snapshots the editor's order
 * sizes and limits the editor to the portfolio's asset types. OK notifies the registered action
 * listeners, hides the dialog and requests a report refresh. Cancel restores the snapshot and
 * notifies listeners only if showDialog was told of a change.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.Contract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.BaseFontDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.EventListenerList;

class PositionIncrementDialog extends BaseFontDialog {

	private static final String okText = Messages.getString("OK");
	private static final String cancelText = Messages.getString("Cancel");
	private static final String titleKey = Messages.getString("PositionIncrementByAssetType");
	private final EventListenerList listeners;
	private final PerAssetTypeSettingsPanel editor;
	private final SensitivityView model;
	private final JPanel contentPanel;
	/**
	 * Sizes captured on the last show that ran with no message pending; Cancel writes them back.
	 */
	private Map<Contract.AssetType, Integer> savedPositions;
	private RefreshTrigger refresher;
	/**
	 * Set by showDialog and cleared by any hide or by a show while a message is pending; it
	 * decides whether Cancel notifies listeners.
	 */
	private boolean changed;

	private final Action cancelAction = new CancelAction(this, cancelText);
	private final Action okAction = new OkAction(this, okText);
	private final JButton cancelButton = new JButton(cancelAction);
	private final JButton okButton = new JButton(okAction);
	private final WindowListener closeListener = new CloseListener(this);

	public PositionIncrementDialog(PerAssetTypeSettingsPanel editor_, ActionListener listener, RefreshTrigger r, SensitivityView model_) {
		listeners = new EventListenerList();
		model = model_;
		editor = editor_;
		setTitle(titleKey);
		contentPanel = createContentPanel();
		JScrollPane pane = new JScrollPane(contentPanel);
		getContentPane().add(pane,BorderLayout.CENTER);
		setResizable(false);
		addWindowListener(closeListener);
		registerListener(listener);
		contentPanel.addComponentListener(new PackOnResizeListener(this));
		refresher = r;
	}

	/**
	 * Reapplies the font, passes both buttons to equalizeButtons, then packs so the window fits.
	 */
	@Override public void onFontChanged(Font f) {
		Messages.applyFont(this);
		Messages.equalizeButtons(true, new JComponent[]{okButton, cancelButton});
		pack();
	}

	private JPanel createContentPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		Border border = this.createBorder();
		this.editor.setBorder(border);
		panel.add(this.editor,BorderLayout.CENTER);
		panel.add(this.createButtonPanel(),BorderLayout.SOUTH);
		return panel;
	}

	protected Border createBorder() {
		// The nested borders, from the outside in: 6 px empty on every side, then the panel
		// border, then 6 px inside on top, left and right but 0 at the bottom.
		CompoundBorder border = BorderFactory.createCompoundBorder(Messages.panelBorder(),BorderFactory.createEmptyBorder(6,6,0,6));
		return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6,6,6,6),border);
	}

	private JPanel createButtonPanel() {
		// Buttons are centred with 10 px horizontal and 4 px vertical gaps.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER,10,4));
		panel.add(this.okButton);
		panel.add(this.cancelButton);
		return panel;
	}

	public void showDialog(boolean changed_) {
		changed = changed_;
		setVisible(true);
	}

	@Override public void setVisible(boolean visible) {
		// The snapshot and the asset-type reload happen only on a show with no message pending.
		// Any other call clears the changed flag before the window state changes.
		boolean needData = MainView.pendingMessage() == null;
		if (visible && needData) {
			savedPositions = editor.getOrderSizes();
			editor.setAvailableTypes(model.getPortfolio());
		} else {
			changed = false;
		}
		super.setVisible(visible);
	}

	private void registerListener(ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}

	private void notifyListeners() {
		ActionListener[] ls;
		if ((ls = listeners.getListeners(ActionListener.class)).length > 0) {
			// Event id 1001 is ActionEvent.ACTION_PERFORMED; the command string comes from the
			// SendAndSave message key.
			ActionEvent ev = new ActionEvent(this, 1001, Messages.getString("SendAndSave"));
			for (ActionListener listener : listeners.getListeners(ActionListener.class)) {
				listener.actionPerformed(ev);
			}
		}
	}

	private void refreshReport() {
		refresher.refreshOnChange();
	}

	private void restoreSavedPositions() {
		editor.setOrderSizes(savedPositions);
	}

	/**
	 * The snapshot is restored before listeners are notified, so they see the original sizes; the
	 * hide afterwards clears the changed flag.
	 */
	void cancel() {
		restoreSavedPositions();
		if (changed) {
			notifyListeners();
		}
		setVisible(false);
	}

	/**
	 * Static bridges that give other classes in this package access to the private helpers.
	 */
	static void fireListenersOf(PositionIncrementDialog dialog) {
		dialog.notifyListeners();
	}

	static void refreshOf(PositionIncrementDialog dialog) {
		dialog.refreshReport();
	}

	static void restoreOf(PositionIncrementDialog dialog) {
		dialog.restoreSavedPositions();
	}
}
