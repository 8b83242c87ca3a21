/*
 * Shows a dialog with one combo box of the currencies available to the user and, on confirm, makes
 * sure the portfolio has a cash position in the chosen currency. createDialog pairs the content
 * with a confirm handler that calls apply, and with a cancel button that disposes the dialog.
 * apply reads the context's real data store and creates a zero cash balance only when the store's
 * tabs do not yet hold that forex currency. It then passes the currency to the margin helper and
 * closes the dialog.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.ondemand.OdmMarginHelper;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import riskenv.Directory;

/**
 * Provides a simple dialogue that allows the user to select a currency to add
 * to the portfolio as a cash position.
 */
class AddCashPositionContent extends BasicDialogContent<AddCashPositionContent>
{
    /**
     * The selected item's string form is used as the currency code when apply runs.
     */
    private final FontAwareComboBox<String> currencyCombo;
    /**
     * Context that supplies the owning window for the dialog and the portfolio data store read in
     * apply.
     */
    private final RiskNavContext parent;

    // =========================================================================

    /**
     * Creates the dialog.
     */
    public static BasicDialog<AddCashPositionContent> createDialog(RiskNavContext controller)
    {
        AddCashPositionContent myContent = new AddCashPositionContent(controller);
        // myContent has to exist before the builder call because the confirm lambda captures it.
        return DialogFactory.createDialogBuilder(myContent
            , "AddCashPosition"
            , "AddCashPositionDescr"
            , evt -> handleConfirm(myContent, evt)
        )
            .cancelButtonWithDispose()
            .build(controller.getWindow());
    }

    public AddCashPositionContent(RiskNavContext controller)
    {
        super(MenuItemFactory.contentStyle, new BorderLayout());
        parent = controller;

        // offer the currencies available to the user
        currencyCombo = DialogFactory.createComboBox(Directory.getInstance()
                                                                .getIaAdapter().getJConQueryToolAdapter()
                                                                .getAvailableUserCurrencies());
        // The first currency is preselected, so confirming without touching the combo still yields
        // a currency.
        currencyCombo.setSelectedIndex(0);

        // align combo to center
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.setBorder(new EmptyBorder(5, 0, 0, 0));
        panel.add(currencyCombo);
        add(panel);
    }

    @Override
    public void updateFonts()
    {
        updateFontsDeeply();
        currencyCombo.updateFonts();
        // The preferred size is reset after the font updates, with the same two values on every
        // font change.
        JoltGuiTools.resetPreferredSize(currencyCombo, new int[]{120, 20});
    }

    private void apply()
    {
        // get data store
        Portfolio store = parent.getRealDataStore();
        // With no store or no selected item the dialog just closes and nothing is changed.
        if (null == store) {
            getDialog().dispose();
            return;
        }

        // get currency
        Object item = currencyCombo.getSelectedItem();
        if (null == item) {
            getDialog().dispose();
            return;
        }

        // create the currency
        Currency currency = new Currency(item.toString());

        // create cash position if it does not yet exist
        if (!store.getTabs().hasForexCurrency(currency)) {
            Messages.getSession()
                            .getPortfolioAccess()
                            .setCash(store.getAccountId(), currency, 0.0);
        }

        // enable using this cash position inside the current model
        OdmMarginHelper.applyCurrencyUpdate(store, currency);
        getDialog().dispose();
    }

    // =========================================================================

    private static void handleConfirm(AddCashPositionContent content, ActionEvent evt)
    {
        // The event is not used; apply does all the work and disposes the dialog itself.
        content.apply();
    }
}
