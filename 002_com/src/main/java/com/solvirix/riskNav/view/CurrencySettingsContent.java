package com.solvirix.riskNav.view;

import com.ib.jolt.gui.GenericListCellRenderer;
import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.ib.jolt.gui.fonts.FontTools;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListCellRenderer;

import riskenv.Directory;

/**
 * JOLT content wrapper for the choosing screen content. The content is placed in a dialog by {@link #createDialog(Portfolio)}.
 */
public class CurrencySettingsContent extends BasicDialogContent<CurrencySettingsContent>
{
   /**
    * Has a leading space so it can be appended to a currency code, e.g. "USD" plus this suffix.
    */
   private static final String              baseCurrencySuffix =
      " " + com.solvirix.riskNav.util.Messages.getText("BaseCurrencyInParentheses");

   /** Default currencies offered. */
   private static final Currency[]          currencies         = new Currency[] {
      new Currency("AUD"), new Currency("BRL"), new Currency("CAD"), new Currency("CHF"), new Currency("CNH"),
      new Currency("CNY"), new Currency("CZK"), new Currency("DKK"), new Currency("EUR"), new Currency("GBP"),
      new Currency("GCU"), new Currency("HKD"), new Currency("HUF"), new Currency("ILS"), new Currency("INR"),
      new Currency("JPY"), new Currency("KRW"), new Currency("MXN"), new Currency("NOK"), new Currency("NZD"),
      new Currency("PLN"), new Currency("RUB"), new Currency("SEK"), new Currency("SGD"), new Currency("TWD"),
      new Currency("USD"), };

   /** Populated with currencies. */
   private FontAwareComboBox<Currency>      currencyBox        = null;

   /** Describes currencies for pulldown. */
   private GenericListCellRenderer<Currency, DefaultListCellRenderer> currencyRenderer;

   /** Portfolio with settings for base currency. */
   private final transient Portfolio        settings;

   /** Selected currency. */
   private Currency                         selectedCurrency;

   /**
    * Start point for base currency dialog
    * @return                the dialog
    */
   public static BasicDialog<CurrencySettingsContent> createDialog(Portfolio portfolio)
   {
      CurrencySettingsContent content = new CurrencySettingsContent(portfolio);

      BasicDialog<CurrencySettingsContent> dialog =
         com.solvirix.riskNav.util.DialogFactory.createDialogBuilder(content, "CurrencySettings",
               "SelectReferenceCurrency", e -> confirmSelection(content, e), e -> clearSelection(content, e))
            .build(portfolio.getContext().getWindow());

      // Set up at activation time, so defaults come from the state when the window is activated,
      // not when it is built.
      dialog.addWindowListener(new CurrencyDefaultOnActivateAdapter(content));

      return dialog;
   }

   /**
    * Constructor that lays out the dialog.
    */
   public CurrencySettingsContent(Portfolio portfolio)
   {
      super(MenuItemFactory.FONT_TYPE);

      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      settings = portfolio;

      Currency[] foundCurrencies = currencies;
      // Queried on every construction, even when the fixed list ends up being used.
      String[] availableUserCurrencies = Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().getAvailableUserCurrencies();

      if (!branchFlag)
      {
         // Use the currencies available to the user when they are provided.
         if (availableUserCurrencies != null)
         {
            // The user's currencies replace the fixed list outright, keeping the order they came
            // in.
            foundCurrencies = new Currency[availableUserCurrencies.length];

            // Walks backwards but writes each entry to the same index, so the order is unchanged.
            for (int c = availableUserCurrencies.length - 1; c >= 0; --c)
            {
               foundCurrencies[c] = new Currency(availableUserCurrencies[c]);
            }
         }

         currencyRenderer = JLabelListCellRenderer.createDefaultListCellRenderer(this::describeCurrency);

         currencyBox = com.solvirix.riskNav.util.DialogFactory.createComboBox(foundCurrencies);
         currencyBox.setRenderer(currencyRenderer);

         add(currencyBox);
      }
   }

   /**
    * Tell risk engine about a changed currency and close the dialog.
    */
   private void applySelection()
   {
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;
      Currency selectedCurrency = (Currency)currencyBox.getSelectedItem();

      if (!branchFlag)
      {
         // The base currency is applied only when the pick differs from the stored field. A null
         // field never equals a pick, so the change is sent.
         if (!selectedCurrency.equals(this.selectedCurrency))
         {
            // Usage is recorded only for a real change, just before it is sent to the risk engine.
            com.solvirix.riskNav.util.Messages.recordEvent("RN.ReferenceCurrencyChange");

            settings.getSubscriptionController().applyBaseCurrency(selectedCurrency);
         }

         // Cleared after use so the next opening starts with nothing stored.
         this.selectedCurrency = null;
         getDialog().dispose();
      }
   }

   @Override
   public void updateFonts()
   {
      super.updateFontsDeeply();

      // The minimum width is scaled from the current font size with the ratio 180.
      int displayWidth = FontTools.getSizeWithRatio(MenuItemFactory.getFontType(), getFont().getSize(), 180);
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      if (currencyBox == null)
         return;

      Dimension comboSize = currencyBox.resetPreferredSize(true, true);

      if (!branchFlag)
      {
         // The box is only widened to the minimum, never shrunk below its natural preferred width.
         if (displayWidth <= comboSize.width)
            return;

         comboSize.width = displayWidth;
      }

      currencyBox.setPreferredSize(comboSize);
   }

   /**
    * Present currencies to user, marking the base currency
    * @param  currency       currency to describe
    * @return                printable string, or null for no currency
    */
   private String describeCurrency(Currency currency)
   {
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      Currency trial = currency;

      if (!branchFlag)
      {
         if (trial == null)
            return null;

         // The portfolio's base currency is compared at render time, so the marker follows later
         // base changes.
         if (trial.equals(settings.getBaseCurrency()))
            return currency.toString() + baseCurrencySuffix;

         trial = currency;
      }

      return trial.toString();
   }

   /**
    * React to a cancel button
    * @param  event          not passed
    */
   private static void clearSelection(CurrencySettingsContent content, ActionEvent event)
   {
      // Cancel only clears the stored selection; nothing is sent to the risk engine.
      content.selectedCurrency = null;
   }

   /**
    * React to the OK button
    * @param  event          not passed
    */
   private static void confirmSelection(CurrencySettingsContent content, ActionEvent event)
   {
      content.applySelection();
   }

   /**
    * Return the last selected currency, or null if canceled.
    * @return {@link #selectedCurrency}
    */
   static Currency getSelectedCurrency(CurrencySettingsContent content)
   {
      return content.selectedCurrency;
   }

   /**
    * Set the selected currency.
    * @param  selectedCurrency {@link #selectedCurrency}
    * @return {@link #selectedCurrency}
    */
   static Currency setSelectedCurrency(CurrencySettingsContent content, Currency selectedCurrency)
   {
      content.selectedCurrency = selectedCurrency;
      return selectedCurrency;
   }

   /**
    * Return {@link #settings}
    * @return {@link #settings}
    */
   static Portfolio getSettings(CurrencySettingsContent content)
   {
      return content.settings;
   }

   /**
    * Return {@link #currencyBox}
    * @return {@link #currencyBox}
    */
   static FontAwareComboBox getCurrencyBox(CurrencySettingsContent content)
   {
      return content.currencyBox;
   }

}
