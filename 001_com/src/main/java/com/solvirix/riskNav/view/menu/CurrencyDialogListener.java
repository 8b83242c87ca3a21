package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;

/** 
* Adds the selected currency to the model if it is missing and closes the dialog.
*
*/
final class CurrencyDialogListener
implements ActionListener {
	/**
	 * All three collaborators are kept for the dialog's lifetime; nothing here checks them for
	 * null.
	 */
	CurrencyDialogListener( final RiskNavContext owner, final JComboBox comboBox, final JDialog dialog) {
        this.owner = owner;
		this.comboBox = comboBox;
		this.dialog = dialog;
	}
	public void actionPerformed( final ActionEvent e) {
		// With no quick database, nothing is added and no tab is switched, but the dialog still
		// closes below.
		final Portfolio db = owner.getQuickDatabase();
		if ( db != null) {
			// Create a currency object from the combobox selection and add it to the model.
			final Object selection = comboBox.getSelectedItem();
			if ( selection != null) {
				// The currency is rebuilt from the selection's text, so lookup depends on Currency
				// equality, not on combo item identity.
				final Currency currency = new Currency( selection.toString());
				final boolean currencyFound = db.getCurrencies().contains( currency);
				if ( ! currencyFound) {
					// A missing currency is added by giving the account a zero cash balance in it;
					// an existing one keeps its balance.
					Messages.getInstance().getCashService().setCash( db.getAccount(), currency, 0.0d);
				}
				// Show the PnL tab.
				if ( owner instanceof RiskNavFrame) {
					((RiskNavFrame) owner).getTabbedPane().setSelectedIndex( TabCategory.PnL.getRegularGuiIndex());
				}
			}
		}
		// Close the dialog.
		dialog.dispose();
	}
	private final RiskNavContext owner;
	private final JComboBox comboBox;
	private final JDialog dialog;
}
