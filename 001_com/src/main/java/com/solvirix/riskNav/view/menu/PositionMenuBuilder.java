package com.solvirix.riskNav.view.menu;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.AddContractDialog;
import com.solvirix.riskNav.util.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

import riskenv.Directory;

/**
 * Builds the menu items that add a position or a cash position
 */
public class PositionMenuBuilder
{
   /**
    * Each click replaces any open position dialog with a new one at the last anchor.
    */
   private class AddPositionListener implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent e)
      {
         positionDialog = showDialog( positionDialog, model, clickPoint, selectedComponent, positionDialogFactory);
      }
   }

   // A dialog factory that creates the default dialog
   private class DefaultDialogFactory implements DialogFactory
   {
      @Override
      public JDialog createDialog( RiskNavContext rnCtx, Window owner)
      {
         return new AddContractDialog( rnCtx, owner);
      }
   }

   /**
    * Same as the position listener, but keeps its own cash dialog separate from the position
    * dialog.
    */
   private class AddCashPositionListener implements ActionListener
   {
      @Override
      public void actionPerformed( ActionEvent e)
      {
         cashDialog = showDialog( cashDialog, model, clickPoint, selectedComponent, cashDialogFactory);
      }
   }

   // A dialog factory that creates the cash dialog
   private class CashDialogFactory implements DialogFactory
   {
      @Override
      public JDialog createDialog( RiskNavContext rnCtx, Window owner)
      {
         return buildCashPositionDialog( rnCtx, owner);
      }
   }


   /**
    * Factories let showDialog create either dialog type through one code path.
    */
   private final DialogFactory positionDialogFactory = new DefaultDialogFactory();
   private final DialogFactory cashDialogFactory = new CashDialogFactory();

   private OlapModel model;

   private JMenuItem addPositionItem;
   private JMenuItem addCashPositionItem;

   /**
    * Set by setAnchor before the menu is shown; both stay null until then, so the dialog keeps its
    * default location.
    */
   private JComponent selectedComponent = null;
   private Point clickPoint = null;

   private JDialog positionDialog = null;
   private JDialog cashDialog = null;

   public PositionMenuBuilder( OlapModel model)
   {
      this.model = model;

      addPositionItem = new JMenuItem( RiskNavLanguage.getInstance().getString( "RiskNav.AddNewPosition"));
      addPositionItem.addActionListener( new AddPositionListener());

      addCashPositionItem = new JMenuItem( RiskNavLanguage.getInstance().getString( "RiskNav.AddNewCashPosition"));
      addCashPositionItem.addActionListener( new AddCashPositionListener());
   }

   public JMenuItem getAddPositionItem()
   {
      return addPositionItem;
   }

   public JMenuItem getAddCashPositionItem()
   {
      return addCashPositionItem;
   }

   /**
    * Only the position dialog is closed here; an open cash dialog is left as it is.
    */
   public void closeDialog()
   {
      if ( positionDialog != null && positionDialog.isVisible())
      {
         positionDialog.dispose();
      }
      positionDialog = null;
   }

   public void setAnchor( JComponent component, Point clickPoint)
   {
      selectedComponent = component;
      this.clickPoint = clickPoint;
   }

   /**
    * Shows a new dialog from the factory, placed at the anchor point if there is one
    *
    * @param dialog the previously shown dialog, or null
    * @param model the model whose context owns the dialog
    * @param anchorPoint the location relative to anchorComponent, or null
    * @param anchorComponent the component anchorPoint refers to
    * @param dialogFactory creates the dialog
    *
    * @return the dialog used
    */
   private static JDialog showDialog( JDialog dialog, OlapModel model, Point anchorPoint, JComponent anchorComponent, DialogFactory dialogFactory)
   {
      // if we are already showing a dialog, then get rid of it and create a new one
      if (dialog != null)
      {
         // A hidden previous dialog is not disposed here, only dropped in favour of the new one.
         if (dialog.isVisible())
         {
            dialog.dispose();
         }
      }

      RiskNavContext context = model.getContext();
      Window ownerWindow = context.getWindow();

      dialog = dialogFactory.createDialog( context, ownerWindow);

      // With no owner window the dialog is created and returned but never shown.
      if ( ownerWindow != null )
      {
         Point p = anchorPoint;

         if ( p != null )
         {
            // Works on a copy, because convertPointToScreen changes the point it is given and
            // would otherwise move the stored anchor.
            p = new Point( anchorPoint );

            SwingUtilities.convertPointToScreen( p, anchorComponent );
            dialog.setLocation(p);
         }
         dialog.setVisible( true );
      }

      return dialog;
   }

   // *******************************************************************************************************
   // The following relates to the Add Cash position dialog
   // *******************************************************************************************************

   /**
    * Listens to the "Cancel" button of the Cash Dialog
    */
   private static final class DisposeDialogListener implements ActionListener
   {
      /**
       * Closes only the dialog it was built with.
       */
      private JDialog dialog;

      DisposeDialogListener( JDialog in)
      {
         dialog = in;
      }

      public void actionPerformed( ActionEvent e)
      {
         dialog.dispose();
      }
   }


   /**
    * Creates the cash dialog
    * @param rnCtx the context passed to the "OK" button's listener
    * @param owner the owner window of the dialog
    *
    * @return the dialog
    */
   private static JDialog buildCashPositionDialog( RiskNavContext rnCtx, Window owner)
   {
      JDialog dialog = new JDialog( owner, Messages.text( "AddCashPosition") );
      dialog.setIconImage( null );
      dialog.setResizable( false );

      JPanel content = new JPanel( new BorderLayout() );
      JPanel cmboPanel = new JPanel( new FlowLayout( FlowLayout.CENTER));

      // Add the currency selection dropdown
      final JComboBox comboBox = new JComboBox(Directory.getInstance().getIaAdapter().getJConQueryToolAdapter()
            .getAvailableUserCurrencies());
      comboBox.setPreferredSize( new Dimension(80, 20));
      // Selects the first currency. An empty currency list makes setSelectedIndex(0) throw
      // IllegalArgumentException.
      comboBox.setSelectedIndex(0);

      cmboPanel.add(comboBox);
      content.add(cmboPanel, BorderLayout.CENTER);

      dialog.setContentPane( content );

      // Add the "ok"/"cancel" buttons
      JButton ok = new JButton( Messages.text( "OK"));
      JButton cancel = new JButton( Messages.text( "Cancel"));

      JPanel buttons = new JPanel( new FlowLayout( FlowLayout.CENTER));

      // The buttons panel is added before it is filled; pack() runs last, so the size still
      // includes both buttons.
      content.add( buttons, BorderLayout.SOUTH);
      buttons.add(ok);
      buttons.add(cancel);

      cancel.addActionListener( new DisposeDialogListener(dialog));
      ok.addActionListener( new CurrencyDialogListener(rnCtx, comboBox, dialog));

      // Standardize the font size
      FontApplier.applyFont(FontType.BASE, new Component[]{ ok, cancel, comboBox });

      // Packed but not shown; showDialog decides location and visibility.
      dialog.pack();
      return dialog;
   }
}
