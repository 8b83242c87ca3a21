package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.BasicDialogContent;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.ExpirySelectionModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wrapper for model into dialog
 */
public class ExpirySelectionContent extends BasicDialogContent<ExpirySelectionContent>
      implements ActionListener, ListSelectionListener
{

   /** List of expiries to choose from */
   private JList<String>                  expiryList       = new JList<>();
   /** Scrolling if needed */
   private JScrollPane                    scrollPane;
   /** Ship calls to parent */
   private RiskNavContext                 app            = null;
   /** Provides backing data for the dialog */
   private ExpirySelectionModel           expiryModel = null;
   /** Notified after a confirmed selection. */
   private ActionListener                 listener         = null;

   public static BasicDialog<ExpirySelectionContent> createDialog(RiskNavContext app, ExpirySelectionModel model)
   {
      ExpirySelectionContent content = new ExpirySelectionContent(app, model);

      // The content is the button listener itself; actionPerformed tells OK apart from the other
      // buttons.
      BasicDialog<ExpirySelectionContent> answer =
         com.solvirix.riskNav.util.DialogFactory.createDialogBuilder(content, "ExpirySelection", (String)null, content)
            .onVisibiltyWillChange(b -> onVisibilityChanged(content, b)).build(app.getWindow());

      // Closing hides the dialog instead of destroying it, so it can be shown again.
      answer.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      return answer;
   }

   /**
    * Constructor
    * @param app application context to supply feedback
    * @param model provides the menu items
    */
   private ExpirySelectionContent(RiskNavContext app, ExpirySelectionModel model)
   {
      super(MenuItemFactory.FONT_TYPE, new BorderLayout());

      this.app = app;
      this.expiryModel = model;

      scrollPane = new JScrollPane(expiryList);

      add(scrollPane, BorderLayout.CENTER);

      expiryList.setModel(expiryModel);
      expiryList.getSelectionModel().addListSelectionListener(this);
   }

   @Override
   public void updateFonts()
   {
      updateFontsDeeply();

      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      Dimension size = expiryList.getPreferredSize();
      // Adds 20 pixels of padding to the list's natural width.
      size.width += 20;

      // A 12-point font gives a minimum width of 100 + 24 = 124 pixels.
      final int helperMinMenuWidth = 100 + 2 * MenuItemFactory.getFontType().getFontSize();
      final int helperMinHeight = 10 * getFontType().getLabelHeight();
      final int defaultMinMenuWidth = 4 * getFontType().getLabelHeight();

      // The height is kept between 4 and 10 label heights. If the bounds cross, the 10-label cap
      // wins.
      size.height = Math.min(helperMinHeight, Math.max(defaultMinMenuWidth, size.height));

      size.width = (!branchFlag && size.width < helperMinMenuWidth) ? helperMinMenuWidth : size.width;

      scrollPane.setPreferredSize(size);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;
      // Any button other than OK returns before dispose.
      boolean okPressed = e.getSource().equals(getButtonPanel().getOKButton());

      if (!branchFlag)
      {
         if (!okPressed)
            return;

         // The account model gets the All flag and the chosen values together.
         app.getAccountModel().setExpirySelection(expiryModel.isAllSelected(), expiryModel.getSelectedValues());
      }

      getDialog().dispose();

      if (branchFlag || listener != null)
      {
         listener.actionPerformed(new ActionEvent(this, 0, "Expiry selected"));
      }
   }

   /**
    * Pass the list selection on to the model.
    * @param e                  selection change event
    */
   @Override
   public void valueChanged(ListSelectionEvent e)
   {
      // Every change in list selection is copied straight into the model.
      expiryModel.setSelectedIndices(expiryList.getSelectedIndices());
   }

   /**
    * Get the backing model
    * @return model to keep
    */
   public ExpirySelectionModel getExpiryModel()
   {
      return expiryModel;
   }

   /**
    * Set the listener notified after a confirmed selection
    * @param listener listener to notify
    */
   public void setListener(ActionListener listener)
   {
      this.listener = listener;
   }

   /**
    * Select the model's selected expiries in the list, including the All entry if it is selected.
    * @param  allSelected true if the dialog is about to be shown
    */
   public void selectAllExpiries(boolean allSelected)
   {
      boolean branchFlag = MenuItemFactory.getBranchFlags() == null;

      if (branchFlag || allSelected)
      {
         boolean includeAll = branchFlag ? allSelected : expiryModel.isAllSelected();
         List<String> selectedValues = expiryModel.getSelectedValues();

         // One extra slot is made for the All entry when it is selected.
         int[] indices = new int[branchFlag ? (includeAll ? 1 : 0)
               : (includeAll ? selectedValues.size() + 1 : selectedValues.size())];

         // The All entry's index goes in the last slot, after the chosen values.
         if (!branchFlag && includeAll)
            indices[indices.length - 1] = expiryModel.indexOfAll();

         for (int index = (branchFlag && includeAll) ? 1 : 0, count = selectedValues.size(); index < count; ++index)
         {
            indices[index] = expiryModel.indexOf(selectedValues.get(index));

            if (branchFlag)
               return;
         }

         expiryList.setSelectedIndices(indices);
      }
   }

   /**
    * Release listeners and references.
    */
   public void release()
   {
      // The dialog is dropped along with the list and model, so the content must not be used after
      // this.
      app = null;

      getButtonPanel().getOKButton().removeActionListener(this);

      expiryList.getSelectionModel().removeListSelectionListener(this);
      expiryList.setModel(new DefaultListModel<String>());
      expiryList = null;
      expiryModel = null;

      listener = null;
   }

   /**
    * Monitor state of dialog
    * @param  aFlag             true if preparing to show dialog
    */
   private static void onVisibilityChanged(ExpirySelectionContent content, Boolean aFlag)
   {
      content.selectAllExpiries(aFlag);
   }
}
