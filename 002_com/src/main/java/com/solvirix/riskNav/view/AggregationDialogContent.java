/*
 * Builds the dialog where the user picks how Delta (shown together with Gamma) and Vega are
 * aggregated, with one GreekAggregationPanel per measure placed side by side. Each panel starts
 * from the OlapModel's current aggregation settings. When the user picks a method, the panel's
 * callback writes it into the model and loads a reference contract if that method needs one. The
 * OK, Apply and Cancel buttons go through static helpers to okAndClose, applyChanges and
 * cancelChanges, which call apply or cancel on both panels. OK and Cancel then dispose the dialog.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.ib.jolt.gui.components.NGapBorder;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.db.DbUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Panel to choose different method of aggregating Delta and Vega
 */
public class AggregationDialogContent extends BasicDialogContent<AggregationDialogContent>
{
   private final OlapModel model;
   
   private final GreekAggregationPanel deltaPanel;
   private final GreekAggregationPanel vegaPanel;

   /**
    * The content is built from the context's OlapModel before the dialog so the button lambdas can
    * capture it. Closing the window is wired to the cancel action, so it reverts both panels just
    * as the Cancel button does. The button names are set after build because the buttons only
    * exist once the dialog has been built.
    */
   public static BasicDialog<AggregationDialogContent> createDialog(RiskNavContext context)
   {
      AggregationDialogContent content = new AggregationDialogContent(context.getOlapModel());
      BasicDialog<AggregationDialogContent> dialog = DialogFactory.createDialog(content, 
    		  "AggregationDialogTitle", null, (e) -> okAction(content, e), 
    		  (e) -> cancelAction(content, e)).windowClosedWithCancel().apply( 
    				  (e) -> applyAction(content, e)).<AggregationDialogContent> build( context.getWindow());
      dialog.getOKButton().setName("RN-AggregationDialog-OK");
      dialog.getApplyButton().setName("RN-AggregationDialog-Apply");
      dialog.getCancelButton().setName("RN-AggregationDialog-Cancel");
      return dialog;
   }

   /**
    * Private, so instances come only from createDialog, which is also what attaches the OK, Apply
    * and Cancel actions.
    */
   private AggregationDialogContent(OlapModel model)
   {
      super(MenuItemFactory.DEFAULT_OPTIONS);
      
      this.model = model;
      
      // Main content
      GreekAggregationMethod deltaMethod = model.getAggregationSettings().getDeltaMethod();
      // The delta panel's existing border is wrapped in a font-relative gap border, which spaces
      // it from the vega panel next to it in the grid.
      deltaPanel = new GreekAggregationPanel(RiskMeasure.Delta, deltaMethod, Messages.get("DeltaAndGamma"), new DeltaAggregationListener(this));
      deltaPanel.setBorder(new CompoundBorder(new NGapBorder(getFont(), 0, 0, 0, 0.75), deltaPanel.getBorder()));
      GreekAggregationMethod vegaMethod = model.getAggregationSettings().getVegaMethod();
      vegaPanel = new GreekAggregationPanel(RiskMeasure.Vega, vegaMethod, Messages.get("Vega"), new VegaAggregationListener(this));

      JPanel panel = new JPanel();
      // Zero rows with two columns lays the two panels out side by side in one row.
      panel.setLayout(new GridLayout(0, 2));
      panel.add(deltaPanel);
      panel.add(vegaPanel);
      add(panel, BorderLayout.CENTER);
   }

   @Override
   public void updateFonts()
   {
      deltaPanel.updateFonts();
      vegaPanel.updateFonts();
   }

   /**
    * Shared by the OK button and invokeOk: both panels apply their state before the dialog is
    * disposed.
    */
   private void okAndClose()
   {
      applyChanges();
      getDialog().dispose();
   }

   private void applyChanges()
   {
      deltaPanel.apply();
      vegaPanel.apply();
   }

   /**
    * Used by the Cancel button, by closing the window and by invokeCancel; both panels revert
    * before the dialog is disposed.
    */
   private void cancelChanges()
   {
      deltaPanel.cancel();
      vegaPanel.cancel();
      getDialog().dispose();
   }

   /**
    * Only methods whose needsReferenceContract returns true call DbUtils.requireReference for the
    * model's context; every other method does nothing here.
    */
   private void checkReferenceContract(GreekAggregationMethod method)
   {
      if (method.needsReferenceContract()) DbUtils.requireReference(model.getContext());
   }

   private static void applyAction(AggregationDialogContent content, ActionEvent e)
   {
      content.applyChanges();
   }

   private static void cancelAction(AggregationDialogContent content, ActionEvent e)
   {
      content.cancelChanges();
   }

   private static void okAction(AggregationDialogContent content, ActionEvent e)
   {
      content.okAndClose();
   }

   /**
    * These static helpers let the listener classes in this package reach the private model and
    * methods while holding only the content reference.
    */
   static OlapModel getModel(AggregationDialogContent content)
   {
      return content.model;
   }

   static void checkReference(AggregationDialogContent content, GreekAggregationMethod method)
   {
      content.checkReferenceContract(method);
   }

   static void invokeOk(AggregationDialogContent content)
   {
      content.okAndClose();
   }

   static void invokeApply(AggregationDialogContent content)
   {
      content.applyChanges();
   }

   static void invokeCancel(AggregationDialogContent content)
   {
      content.cancelChanges();
   }

   /**
    * Has the same effect as checkReference: a reference contract is loaded only when the method
    * needs one.
    */
   static void invokeLoadReference(AggregationDialogContent content, GreekAggregationMethod method)
   {
      content.checkReferenceContract(method);
   }
}
