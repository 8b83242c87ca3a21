/*
 * Lets the user choose the portfolio's reference currency from a combo box. The choices are the
 * user currencies reported by Directory's JConQueryToolAdapter, or the fixed CURRENCIES list when
 * that call returns null. The portfolio's base currency is labelled with a suffix in both the
 * renderer and the width measurement. OK logs an event and stores the selection in the portfolio
 * settings, while both buttons only hide the dialog. The static helpers at the end give other
 * classes in this package access to the combo box, the portfolio and hiding.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.GenericListCellRenderer;
import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import riskenv.Directory;
import riskenv.FontChangeListenerIf;

/**
 * Dialog to pick the reference currency.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class ReferenceCurrencyDialog extends JDialog implements ActionListener, FontChangeListenerIf {

	private static final String referenceCurrencyTitle = Messages.getString("SelectReferenceCurrency");
	private final static String baseCurrencySuffix = " " + Messages.getString("BaseCurrencyInParentheses"); 
	
	// Fallback choices, used only when the adapter reports no user currencies.
	private static final Currency[] CURRENCIES = { 
			new Currency("AUD"), new Currency("BRL"), new Currency("CAD"), new Currency("CHF"), new Currency("CNH"), 
			new Currency("CNY"), new Currency("CZK"), new Currency("DKK"), new Currency("EUR"),	new Currency("GBP"), 
			new Currency("GCU"), new Currency("HKD"), new Currency("HUF"), new Currency("ILS"),	new Currency("INR"), 
			new Currency("JPY"), new Currency("KRW"), new Currency("MXN"), new Currency("NOK"),	new Currency("NZD"), 
			new Currency("PLN"), new Currency("RUB"), new Currency("SEK"), new Currency("SGD"),	new Currency("TWD"), 
			new Currency("USD") };
	
	private final JButton okButton = new JButton(Messages.getString("OK"));
	private final JButton cancelButton = new JButton(Messages.getString("Cancel"));

	private final TitledBorder border = BorderFactory.createTitledBorder(referenceCurrencyTitle);
	private final JPanel currencyPanel = new JPanel();

	// Created only inside the constructor's token branch; onFontChanged and actionPerformed
	// dereference it.
	private JComboBox<Currency> currencyCombo = null;
	private GenericListCellRenderer<Currency, DefaultListCellRenderer> currencyRenderer;

	private final transient Portfolio dataStore;

	public ReferenceCurrencyDialog(Portfolio dataStore) {
		
		super(dataStore.getContext().getFrame());
		
		// set some typical gui settings
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		this.dataStore = dataStore;
		// custom title
		setTitle(Messages.getString("CurrencySettings"));
			
		// set up
		JPanel buttonPanel = new JPanel();
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel basePanel = new JPanel(new BorderLayout(5, 5));
		setContentPane(basePanel);

		basePanel.add(currencyPanel, BorderLayout.CENTER);
		basePanel.add(buttonPanel, BorderLayout.SOUTH);

		currencyPanel.setBorder(border);
		
		Currency[] list = CURRENCIES;
		String[] availableUserCurrencies = Directory.getInstance().getIaAdapter().getJConQueryToolAdapter()
				.getAvailableUserCurrencies();

		if (AppState.token() != null) {
			if (availableUserCurrencies != null) {
				// Fills the array from the last index down to zero: three currencies give i = 2,
				// 1, 0, and then i = -1 breaks. An empty array breaks at once and leaves the combo
				// box empty.
				list = new Currency[availableUserCurrencies.length];
				int i  = availableUserCurrencies.length - 1;
				do {
					if (i < 0) {
						break;
					}
					list[i] = new Currency(availableUserCurrencies[i]);
					
					i--;
					if (AppState.token() == null) {
						return;
					}
				} while( AppState.token() != null);
			}
			
			// The renderer labels each entry through currencyLabel, so the base currency shows
			// with its suffix in the list.
			currencyRenderer = JLabelListCellRenderer.createDefaultListCellRenderer(this::currencyLabel);
			currencyCombo = new JComboBox<Currency>(new DefaultComboBoxModel<Currency>(list));
			currencyCombo.setRenderer(currencyRenderer);
	
			currencyPanel.add(currencyCombo);
			
			addWindowListener(new SelectionWindowListener(this));
		
			MenuItemFactory.getInstance().addFontListener(this);
			onFontChanged(null);
		}
	}

	private void hideDialog() {
		setVisible(false);
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		if (AppState.token() != null) {    
			// apply currency selection
			if (event.getSource().equals(this.okButton)) {
	
				Messages.logEvent("RN.ReferenceCurrencyChange");
				final Currency currency = (Currency) currencyCombo.getSelectedItem();
				
				// set it
				dataStore.getSettings().setCurrency(currency);
			}
	
			// OK and Cancel both only hide the dialog, so it can be shown again; dispose is what
			// removes the font registration.
			hideDialog();
		}
	}

	@Override
	public void onFontChanged(Font font) {
		
		// Never added to the dialog; it exists only to measure text widths in the base font.
		JLabel techLabel = new JLabel();
	
		FontApplier.applyFont(FontType.BASE, new Component[] { techLabel, okButton, cancelButton, currencyCombo,
				currencyRenderer.getDelegateComponent() });
		border.setTitleFont(FontType.BASE.getFont());
		
		int lWidth = 0;
		
		// current currency
		Currency curCur = dataStore.getBaseCurrency();

		// Takes the widest entry label, including the base-currency suffix, adds 20 and enforces a
		// minimum of 150. For example, a widest label of 90 gives 150 and one of 160 gives 180.
		for (int i = 0; AppState.token() != null && i < currencyCombo.getItemCount(); i++) {

			Currency currency = currencyCombo.getItemAt(i);
			String label = currency.toString();
			
			boolean isCurCur = currency.equals(curCur);
			if (isCurCur) {
				label += baseCurrencySuffix;
			}
						
			techLabel.setText(label);
			int ifmWidth = techLabel.getPreferredSize().width;

			lWidth = ifmWidth > lWidth ? ifmWidth : lWidth;
		}

		// must be min cb width
		lWidth += 20;
		lWidth = lWidth < 150 ? 150 : lWidth;

		// set combo prefer
		Dimension prefDim = new Dimension(lWidth, techLabel.getPreferredSize().height);
		currencyCombo.setPreferredSize(prefDim);
		
		// set the border title
		techLabel.setText(referenceCurrencyTitle);
		int bWidth = techLabel.getPreferredSize().width;

		if (AppState.token() != null) {
			// If the border title is wider than the combo width minus 10, the panel width becomes
			// the title width plus 10. For example, with a combo width of 150, a 170-wide title
			// gives 180 while a 120-wide title keeps 150.
			lWidth = bWidth > lWidth - 10 ? bWidth + 10 : lWidth;
	
			// fill vertical space
			currencyPanel.setPreferredSize(null);
			currencyPanel.setPreferredSize(new Dimension(lWidth, currencyPanel.getPreferredSize().height));
	
			pack();
		}
	}
	
	@Override
	public void dispose() {
		MenuItemFactory.getInstance().removeFontListener(this);

		super.dispose();
	}
	
	// Returns null for a null entry, the label with the suffix for the portfolio's base currency,
	// and the plain currency string otherwise.
	private String currencyLabel(Currency currency) {
		
		if (AppState.token() != null) {
			if (currency == null) {
				return null;
			}
		}

		// current currency, mark it up
		if (AppState.token() != null) {
			if (currency.equals(dataStore.getBaseCurrency())) {
				return currency.toString() + baseCurrencySuffix;
			}
		}
		
		return currency.toString();		
	}


	// Package-level static accessors that give other classes access to private state without
	// widening the fields themselves.
	static JComboBox<Currency> getCurrencyCombo(ReferenceCurrencyDialog dialog) {
		return dialog.currencyCombo;
	}

	static Portfolio getDataStore(ReferenceCurrencyDialog dialog) {
		return dialog.dataStore;
	}

	static void hideDialogFor(ReferenceCurrencyDialog dialog) {
		dialog.hideDialog();
	}
}
