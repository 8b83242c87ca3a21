package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.FontAwareComboBox;
import com.solvirix.riskNav.RiskNavContext;

import java.awt.event.ActionEvent;
import java.util.Objects;

import riskenv.ia.CustomerAccountIf;
import riskenv.ia.VirtualPortfolioIf;

/**
 * Dialog content for selecting the IB entity
 */
public class EntitySelectionContent extends BasicDialogContent<EntitySelectionContent>
{
   /** Static array of available entities */
   private static final String[]            ibEntities    = "IB-CAN,IB-CA,IB-IN,IB-AU,IBLLC-US,IB-UKL,IB-JP,IB-UK,IB-HK,THG".split(",");
   /** Display text of the entry selecting the default account entity. */
   private static final String              defaultEntity = com.solvirix.riskNav.util.Messages.getText("IBDefaultEntity");

   /** Provides backing data for the dialog */
   private final RiskNavContext             app;

   /** Pulldown for selecting the entity */
   private FontAwareComboBox<String>        entityBox;

   /** Currently designated IB entity. */
   private String                           currentEntity;

   /**
    * Static access to content
    * @param  app        application supplying modality, etc.
    * @return            dialog showing selector
    */
   public static BasicDialog<EntitySelectionContent> createDialog(RiskNavContext app)
   {
      EntitySelectionContent content = new EntitySelectionContent(app);

      return com.solvirix.riskNav.util.DialogFactory.createDialogBuilder(content, "IBEntityDialogTitle",
            "IBEntityBorderTitle", e -> confirmSelection(content, e)).cancelButtonWithDispose().build(app.getWindow());
   }

   /**
    * Constructor tying the dialog with the app
    * @param  app        application context
    */
   private EntitySelectionContent(RiskNavContext app)
   {
      super(MenuItemFactory.FONT_TYPE);

      this.app = app;

      buildEntityBox();
   }

   @Override
   public void updateFonts()
   {
      updateFontsDeeply();
      entityBox.updateFonts();
   }

   /**
    * Create pulldown for selecting entity
    */
   private void buildEntityBox()
   {
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      VirtualPortfolioIf portfolio = (VirtualPortfolioIf)app.getPortfolioAnalysis().getPortfolio();
      CustomerAccountIf accountData = portfolio.getCustomerAccount();

      int numOptions;

      currentEntity = accountData.getIbEntity();
      // One slot is kept for the default entry, plus one for the current entity when it is set.
      numOptions = currentEntity == null ? 1 : 2;

      if (!branchFlag && currentEntity != null)
      {
         for (String entity : ibEntities)
         {
            if (currentEntity.equals(entity))
            {
               // A current entity already in the fixed list needs no extra slot.
               numOptions--;
               break;
            }
         }
      }

      // For example, an unlisted current entity gives 12 entries: the default, the current entity,
      // then the 10 fixed ones.
      String[] entitiesList = new String[ibEntities.length + numOptions];
      System.arraycopy(ibEntities, 0, entitiesList, numOptions, ibEntities.length);
      // Slot 0 is always the default entry; applySelection relies on this.
      entitiesList[0] = defaultEntity;

      if (!branchFlag)
      {
         if (numOptions == 2)
            entitiesList[1] = currentEntity;

         entityBox = com.solvirix.riskNav.util.DialogFactory.createComboBox(entitiesList);
      }

      // With no entity set, the default entry is preselected.
      entityBox.setSelectedItem(!branchFlag ? (currentEntity == null ? defaultEntity : currentEntity) : currentEntity);

      add(entityBox);
   }

   /**
    * User has said that something is OK. Act on it. The first entry selects the default entity, passed on as null.
    */
   private void applySelection()
   {
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      // Index 0 is the default entry, sent on as null.
      final String newEntity = !branchFlag
            ? entityBox.getSelectedIndex() == 0 ? null : (String)entityBox.getSelectedItem() : null;

      if (!branchFlag)
      {
         // The data store is updated only on a real change; null counts as the default.
         if (!Objects.equals(currentEntity, newEntity))
         {
            app.getRealDataStore().setIbEntity(newEntity, false);
         }
      }

      getDialog().dispose();
   }

   /**
    * Adaptor to local method action listener
    * @param  event      ignored
    */
   private static void confirmSelection(EntitySelectionContent content, ActionEvent event)
   {
      content.applySelection();
   }
}
