package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.BetaDeltaUtil;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaAdapterIf;

/**
 * Action that is responsible for the "Contract Sensitivity"
 * menu, which shows the sensitivity dialog for the selected contract.
 */
public class MarginReportAction {

	/**
	 * Reference to the RiskNav model.
	 */
	private OlapModel model = null;
	
	/**
	 * The dialog box that is shown when the
	 * user presses the menu item.
	 */
	private InputPanel inputPanel = null;

	/**
	 * The "Contract Sensitivity" menu.
	 */
	private JMenuItem menu = null;
	
	/**
	 * Shows the title of the selected position.
	 */
	private JMenuItem titleItem = null;
	
	/**
	 * Shows the action item to display the
	 * sensitivity window.
	 */
	private JMenuItem clickItem = null;
	
	/**
	 * The selected contract.
	 */
	private ContractID contract = null;
	
	/**
	 * The top underlying position of the selected contract.
	 */
	private ContractPosition position = null;

	/**
	 * Creates the menu.
	 * Use {@link #getMenu()} to retrieve the whole menu.
	 *
	 * @param model the model of RiskNav
	 */
	public MarginReportAction(final OlapModel model) {
		this.model = model;

		menu = new JMenu(RiskNavLanguage.getInstance().getText("RiskNav.ContractSensitivity"));
		titleItem = new JMenuItem();
		clickItem = new JMenuItem(RiskNavLanguage.getInstance().getText("RiskNav.ClickToReviewSensitivity"));
		clickItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the position as it is when clicked, which is the one last computed by
				// refresh(); it may be null before the first refresh.
				showDialog(position);
			}
		});
		menu.add(titleItem);
		menu.add(clickItem);
	}

	/**
	 * Returns the full menu item that can be added to the menu.
	 *
	 * @return the menu
	 */
	public JMenuItem getMenu() {
		return menu;
	}

	/**
	 * Refresh this controller and the {@link #getMenu() menu}.
	 */
	public void refresh() {
		// Defaults to hidden, so a disabled feature, a null contract, no position or no
		// statistical variate all end with the menu hidden.
		boolean isVisible = false;
		if (FeatureFlags.isEnabled() && contract != null) {
			// Looked up again on every refresh, so a stale position from an earlier contract is
			// replaced, or cleared to null.
			position = ContractLookup.find(contract);
			if (position != null)
				position = position.getTopUnderlying();
			if (position != null) {
				isVisible = BetaDeltaUtil.hasStatisticalVariate(position);
				menu.setVisible(isVisible);
				clickItem.setVisible(isVisible);
				if (isVisible) {
					// One point smaller than the current font size; for example, a font size of 12
					// fits the label to size 11.
					String title = TextResolver.fitText(RiskNavConstants.getPositionLabel(position), FontApplier.getFontSize() - 1);
					// The title item is replaced rather than updated and is always reinserted at
					// index 0, so it stays above clickItem.
					menu.remove(titleItem);
					titleItem = Directory.getInstance().getIaAdapter().getGuiTools().createSeparatorItem(title);
					menu.add(titleItem, 0);
				}
			}
		}
		// This final call decides visibility; the setVisible inside the block is overridden by it.
		menu.setVisible(isVisible);
	}

	/**
	 * Notify this controller about the new selected contract.
	 *
	 * @param contract the newly selected contract
	 */
	public void setContract(ContractID contract) {
		this.contract = contract;
	}

	/**
	 * Reset this controller.
	 */
	public void reset() {
		// Disposes the panel and drops the model; later calls to getInputPanel() then return null
		// until a new instance is made.
		if (inputPanel != null)
			inputPanel.dispose();
		inputPanel = null;
		model = null;
	}

	/**
	 * Returns the {@link InputPanel} dialog box which is used by
	 * this action, creating it on first use.
	 *
	 * @return the dialog box for this action, or null if no context is available
	 */
	private InputPanel getInputPanel() {
		if (inputPanel != null)
			return inputPanel;
		Portfolio quickDatabase = null;
		RiskNavContext context = model == null ? null : model.getContext();
		if (context != null)
			quickDatabase = context.getQuickDatabase();
		// Returns null here, so callers must handle a missing panel.
		if (context == null || quickDatabase == null)
			return inputPanel;
		inputPanel = new InputPanel(context.getWindow(), quickDatabase);
		return inputPanel;
	}

	/**
	 * Shows the dialog box for the given position.
	 *
	 * @param position the position to show
	 */
	private void showDialog(ContractPosition position) {
		final IaAdapterIf ia = Directory.getInstance().getIaAdapter();
		// A null adapter is logged with a stack trace and the dialog is skipped.
		if (ia == null) {
			LogWriter.Warn(this, new Object[] { "Cannot retrieve ia adapter. Probably during shutdown.", new Exception("Stack trace") });
			return;
		}
		final Image icon = ia.getGuiTools().getRiskNavIconImage();
		InputPanel panel = getInputPanel();
		if (panel == null)
			return;
		// The panel's content is always updated first; an already visible panel is only brought to
		// the front, keeping where the user put it.
		panel.show(position, icon);
		if (panel.isVisible()) {
			panel.toFront();
			return;
		}
		// Placed only when first shown, and only when a context exists.
		RiskNavContext context = model == null ? null : model.getContext();
		if (context != null)
			panel.setLocationRelativeTo(Messages.getAnchor(context));

		panel.setVisible(true);
	}
}
