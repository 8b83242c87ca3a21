package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import java.awt.Font;
import java.awt.event.ActionEvent;

import riskenv.FontChangeListenerIf;

/**
 * JOLT content wrapper for the risk confidence panel. The confidence level shown when the dialog opens is
 * remembered so that it can be restored.
 */
public class ConfidenceSettingsContent extends BasicDialogContent<ConfidenceSettingsContent> implements FontChangeListenerIf
{
   /** The confidence level selected when the dialog was created. */
   private Confidence                   confidence      = null;
   /** The currently showing confidence panel. */
   private ConfidenceRadioPanel         confidencePanel = null;
   /** Set once the dialog registered for font changes. */
   private boolean                      busy            = false;

   /**
    * Entry point for RiskNav.
    * @param  app        owning RiskNav application context
    * @return            the dialog
    */
   public static BasicDialog<ConfidenceSettingsContent> createDialog(RiskNavContext app)
   {
      // The subscription controller comes from the real data store, so the panel shows the live
      // confidence subscription.
      ConfidenceSettingsContent content = new ConfidenceSettingsContent(app.getRealDataStore().getSubscriptionController());

      // Cancel is passed before confirm, and closing the window counts as cancel.
      return com.solvirix.riskNav.util.DialogFactory.createDialogBuilder(content, "ConfidenceSettings",
            "SelectConfidenceLevel", e -> cancelSelection(content, e), e -> confirmSelection(content, e))
         .windowClosedWithCancel().build(app.getWindow());
   }

   /**
    * Constructor
    * @param  subscriptions parent providing contextual info
    */
   private ConfidenceSettingsContent(RiskSubscriptionController subscriptions)
   {
      super(MenuItemFactory.FONT_TYPE);

      confidencePanel = new ConfidenceRadioPanel(subscriptions);
      // Read before the panel is shown, so this is the level in force when the dialog opened.
      confidence = confidencePanel.getSelectedConfidence();

      add(confidencePanel);
   }

   /**
    * Handle buttons of confidence settings dialog
    * @param  okButton true to restore the initially selected confidence level before closing
    */
   private void applyAndClose(boolean okButton)
   {
      if (MenuItemFactory.getBranchFlags() == null)
         return;

      // Only the OK path writes the remembered level back to the panel; cancel just closes.
      if (okButton)
         confidencePanel.setConfidence(confidence);

      getDialog().dispose();
   }

   /**
    * Adapt from action listener to local method
    * @param  event sent by the dialog button
    */
   private static void confirmSelection(ConfidenceSettingsContent content, ActionEvent event)
   {
      content.applyAndClose(true);
   }

   /**
    * Adapt from action listener to local method
    * @param  event sent by the dialog button
    */
   private static void cancelSelection(ConfidenceSettingsContent content, ActionEvent event)
   {
      content.applyAndClose(false);
   }

   @Override
   public void onFontChanged(Font font)
   {
      updateFonts();
   }

   static boolean isBusy(ConfidenceSettingsContent content)
   {
      return content.busy;
   }

   static void setBusy(ConfidenceSettingsContent content, boolean busy)
   {
      content.busy = busy;
   }
}
