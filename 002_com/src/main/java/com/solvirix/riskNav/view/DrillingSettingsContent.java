package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.NFontTypePanel;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavSettings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Ask how many drill buttons to display.
 */
public class DrillingSettingsContent extends BasicDialogContent<DrillingSettingsContent>
{
   /** Updated if the user changes the number of drill positions. */
   private ReportView                 drillModel       = null;
   /** Top drill level. */
   private RadioSelectPanel            generalPanel     = null;
   /** Second drill level. */
   private RadioSelectPanel            underlyingPanel  = null;
   /** Third drill level. */
   private RadioSelectPanel            riskMatrixPanel  = null;
   /** Description shown above the drill levels. */
   private final JLabel                descriptionLabel = new JLabel(
         com.solvirix.riskNav.util.Messages.getText("LevelNumberOfDrillPositions") + ": ");

   /**
    * Static access to this dialog
    * @param  app   main context of application
    * @return       the dialog
    */
   public static BasicDialog<DrillingSettingsContent> createDialog(RiskNavContext app)
   {
      // The variant is the view whose drill levels are changed, and getSettings casts it to
      // OlapModel.
      DrillingSettingsContent content = new DrillingSettingsContent(app.getVariant());

      BasicDialog<DrillingSettingsContent> dialog =
         com.solvirix.riskNav.util.DialogFactory.createDialogBuilder(content, "Drilling", "LevelNumberOfDrillPositions",
               e -> confirmSelection(content, e)).cancelButtonWithDispose().build(app.getWindow());

      // The description label goes in a separate panel above the options, not in the content
      // itself.
      NFontTypePanel descriptionPanel =
         BasicDialog.createDefaultDescriptionWrapper(MenuItemFactory.FONT_TYPE);
      descriptionPanel.add(content.descriptionLabel);
      dialog.setDescriptionPanel(descriptionPanel);

      return dialog;
   }

   /**
    * Constructor
    * @param  originalModel  view whose drill levels are updated
    */
   private DrillingSettingsContent(ReportView originalModel)
   {
      super(MenuItemFactory.FONT_TYPE, new BorderLayout());

      drillModel = originalModel;

      RiskNavSettings settings = getSettings();

      // Each panel starts on the stored count: rows for General, columns for Underlying, pages for
      // Risk Matrix.
      generalPanel = new RadioSelectPanel(com.solvirix.riskNav.util.Messages.getText("General"), settings.getRowCount(),
            0.0, 0.5);
      underlyingPanel = new RadioSelectPanel(com.solvirix.riskNav.util.Messages.getText("Underlying"),
            settings.getColumnCount(), 0.0, 0.5);
      riskMatrixPanel = new RadioSelectPanel(com.solvirix.riskNav.util.Messages.getText("RiskMatrix"), settings.getPageCount(),
            0.0, 0.0);

      JPanel levelsPanel = new JPanel();

      // Zero rows with three columns puts the three levels side by side on one row.
      levelsPanel.setLayout(new GridLayout(0, 3));
      levelsPanel.add(generalPanel);
      levelsPanel.add(underlyingPanel);
      levelsPanel.add(riskMatrixPanel);

      add(levelsPanel);
      // Called only after all three panels exist, because the override updates them too.
      updateFonts();
   }

   @Override
   public void updateFonts()
   {
      super.updateFonts();
      ConfigurableFontsIf.update(new ConfigurableFontsIf[] {generalPanel, underlyingPanel, riskMatrixPanel});
   }

   /**
    * Apply the selected drill levels and close the dialog
    */
   private void applyDrillLevels()
   {
      int general = generalPanel.getSelectedOption();
      int underlying = underlyingPanel.getSelectedOption();
      int matrix = riskMatrixPanel.getSelectedOption();

      // The view is updated first, then the same three values are stored as the default split.
      drillModel.setGeneralLevel(general);
      drillModel.setUnderlyingLevel(underlying);
      drillModel.setRiskMatrixLevel(matrix);

      getSettings().setSplitPosition(general, underlying, matrix);

      getDialog().dispose();
   }

   /**
    * Get at the drill model's default drill configuration
    * @return settings instance
    */
   private RiskNavSettings getSettings()
   {
      // Throws ClassCastException unless the view passed in is an OlapModel.
      return ((OlapModel)drillModel).getPortfolio().getSubscriptionController().getSettings();
   }

   /**
    * Adapt from action listener to local method
    * @param  event sent when user clicks OK button
    */
   private static void confirmSelection(DrillingSettingsContent content, ActionEvent event)
   {
      content.applyDrillLevels();
   }
}
