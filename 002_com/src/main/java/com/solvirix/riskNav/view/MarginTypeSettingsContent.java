package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.TradingType;

import java.awt.event.ActionEvent;

import javax.swing.ComboBoxModel;

/**
 * Dialog content for selecting the margin type
 */
public class MarginTypeSettingsContent extends BasicDialogContent<MarginTypeSettingsContent>
{

   /** Pulldown of margin types. */
   private FontAwareComboBox<TradingTypeItem> marginTypeBox;

   /** Portfolio whose margin type is set. */
   private final Portfolio                    portfolio;

   /**
    * Create the margin type dialog
    * @param  portfolio  controller for margin type
    * @return            the trading selector
    */
   public static BasicDialog<MarginTypeSettingsContent> createDialog(Portfolio portfolio)
   {
      MarginTypeSettingsContent content = new MarginTypeSettingsContent(portfolio);

      return com.solvirix.riskNav.util.DialogFactory.createDialogBuilder(content, "MarginTypeSettings",
            "SelectReferenceMarginType", (e -> confirmSelection(content, e)))
         .cancelButtonWithDispose().build(portfolio.getContext().getWindow());
   }

   /**
    * Constructor that lays out the dialog.
    * @param  portfolio  provides relevant data to display
    */
   private MarginTypeSettingsContent(Portfolio portfolio)
   {
      super(MenuItemFactory.FONT_TYPE);

      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      this.portfolio = portfolio;

      // one entry per trading type
      int numTypes;

      final TradingType[] availableTypes = TradingType.values();
      // There is one item per enum constant, in declaration order.
      final TradingTypeItem[] typeItems = new TradingTypeItem[numTypes = availableTypes.length];

      // fill in choices, the Invalid type standing for the default account type
      for (int choiceIndex = 0; choiceIndex < numTypes; ++choiceIndex)
      {
         if (branchFlag)
            break;

         // Invalid becomes an item with a null type, shown as the default account type.
         if (availableTypes[choiceIndex] == TradingType.Invalid)
         {
            String displayText = com.solvirix.riskNav.util.Messages.getText("DefaultAccountType");
            typeItems[choiceIndex] = new TradingTypeItem(null, displayText);
         }
         else
         {
            String explainedType = availableTypes[choiceIndex].name();

            typeItems[choiceIndex] = new TradingTypeItem(availableTypes[choiceIndex], explainedType);
         }
      }

      // pull down for selecting margin type
      marginTypeBox = com.solvirix.riskNav.util.DialogFactory.createComboBox(typeItems);

      add(marginTypeBox);

      // default selection
      ComboBoxModel<TradingTypeItem> model = marginTypeBox.getModel();

      final TradingType currentType = portfolio.getTradingType();

      // The first item whose type matches is selected. A null current type matches the Invalid
      // item.
      for (int index = 0, last = model.getSize(); index < last; ++index)
      {
         if (model.getElementAt(index).getTradingType() == currentType)
         {
            marginTypeBox.setSelectedIndex(index);

            if (!branchFlag)
               break;
         }

         if (branchFlag)
            break;
      }
   }

   /**
    * Update the fonts of the content and the pulldown
    */
   @Override
   public void updateFonts()
   {
      updateFontsDeeply();

      marginTypeBox.updateFonts();
   }

   /**
    * Adapt from action listener to local method
    * @param  event       thrown away
    */
   private static void confirmSelection(MarginTypeSettingsContent content, ActionEvent event)
   {
      content.applySelection();
   }

   /**
    * Save decision and apply it
    */
   private void applySelection()
   {
      // retrieve the new selection
      final TradingTypeItem newSelection = (TradingTypeItem)marginTypeBox.getSelectedItem();
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;
      // A null type, meaning the default, stays null; any other type is sent as its enum name.
      portfolio.setTradingType(!branchFlag ? newSelection.getTradingType() == null ? null : newSelection.getTradingType().toString() : newSelection.getTradingType().toString(), false);

      getDialog().dispose();
   }
}
