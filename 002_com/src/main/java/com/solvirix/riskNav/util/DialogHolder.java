/*
 * Builds the "Add contract" dialog, with a contract-selection table above a centered symbol field,
 * where both the Enter key and the OK button trigger a lookup. The lookup passes the symbol, the
 * table and this object to the adapter's contract selector, which reports back through
 * onContractReceived. A valid contract is added to the portfolio view, and the dialog is scheduled
 * to close after the context's delay. Static accessors expose the field, its text state and the
 * label to helper classes in this package.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaTraderIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.ContractReceiverWithComboKeyITF;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.view.MenuItemFactory;

/**
 * The content of the "Add contract" dialog.
 */
public class DialogHolder extends BasicDialogContent<DialogHolder> implements ContractReceiverWithComboKeyITF {

	/**
	 * Translated once at class load. lookupContract treats text equal to this label like empty
	 * text, so a shown placeholder is never looked up.
	 */
	private static final String SYMBOL_LABEL = RiskNavLanguage.getInstance().translate("Pivot.symbol");

	// ---------- Instance Variables ----------

	private final RiskNavContext app;

	// GUI
	private final JTextField symbolField = new JTextField(14);
	private final JTable table = new JTable();

	/**
	 * Returns the symbol selection dialog.
	 * @param app context
	 */
	public static BasicDialog<DialogHolder> create(RiskNavContext app) {
		DialogHolder content = new DialogHolder(app);
		// The OK action goes through onFieldAction, so pressing OK and pressing Enter in the field
		// run the same lookup.
		BasicDialog<DialogHolder> dialog = DialogFactory
				.builder(content, "AddContract", "AddContractDescr", e -> content.onFieldAction(e))
				.cancelButtonWithDispose()
				.build(app.getWindow());
		dialog.setFirstFocusableComponent(content.symbolField);
		// OK starts disabled because the field is empty when the dialog opens.
		dialog.getOKButton().setEnabled(false);
		return dialog;
	}


	/**
	 * ctor
	 * @param app context
	 */
	private DialogHolder(RiskNavContext app) {
		super(MenuItemFactory.DIALOG_CONTENT_SETTINGS);

		this.app = app;

		// -- Layout
		JPanel cp = new JPanel(new BorderLayout());

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// Leaves a 5px gap between the table and the field.
		p.setBorder(new EmptyBorder(5, 0, 0, 0));

		cp.add(table, BorderLayout.NORTH);
		p.add(symbolField);
		cp.add(p, BorderLayout.CENTER);

		add(cp);

		// -- Intialize
		symbolField.addActionListener(this::onFieldAction);
		symbolField.addKeyListener(new OkButtonKeyListener(this));
		symbolField.setUI(new PlaceholderTextFieldUI(this));
	}

	private boolean hasText() {
		return symbolField.getText() != null && symbolField.getText().length() > 0;
	}

	@Override
	public void updateFonts() {
		updateFontsDeeply();
		JoltGuiTools.resetPreferredSize(symbolField, true, new int[]{120, 6});
	}

	/**
	 * Adds a valid received contract to the portfolio view and schedules the dialog closer.
	 */
	@Override
	public void onContractReceived(ComboKeyITF comboKey, ContractID conId, String secType, double lastPrice) {
		// A null or INVALID_CONID reply is ignored, which leaves the dialog open for another try.
		if (conId != null && ! ContractID.INVALID_CONID.equals(conId)) {
			// The closer is scheduled first and runs after app.getDelay(); the position is then
			// added to the portfolio view's selection.
			AppLog.runDelayed(new DialogCloser(this), app.getDelay());
			// Assumes the analysis portfolio is a VirtualPortfolioIf; any other type throws
			// ClassCastException here.
			VirtualPortfolioIf portfolio = (VirtualPortfolioIf) app.getPortfolioAnalysis().getPortfolio();
			AppLog.getPortfolioView().addSelectedPosition(portfolio, new IaTraderIf.Pos(comboKey, conId, lastPrice));
		}
	}

	private void onFieldAction(ActionEvent e) {
		lookupContract();
	}

	private void lookupContract() {
		String symbol = symbolField.getText();
		if (symbol != null && symbol.length() > 0 && ! SYMBOL_LABEL.equals(symbol)) {
			try {
				Directory.getInstance().getIaAdapter().createContractSelector(app.getRootComponent())
						.selectContract(table, symbol, this);
			} catch (Exception ex) {
				// Failures from the selector are logged and not rethrown, so the dialog stays
				// open.
				LogWriter.Error(this, ex);
			}
		} else {
			// Invalid input: keep the focus in the field.
			symbolField.requestFocus();
		}
	}

	// Accessors for the dialog's helper classes.

	static boolean hasSymbolText(DialogHolder content) {
		return content.hasText();
	}

	static String getSymbolLabel() {
		return SYMBOL_LABEL;
	}

	static JTextField getSymbolField(DialogHolder content) {
		return content.symbolField;
	}

}
