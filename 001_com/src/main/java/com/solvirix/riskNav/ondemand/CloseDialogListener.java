/*
 * Action listener that disposes the dialog it was built with, so a button such as OK closes that
 * dialog.
 */
package com.solvirix.riskNav.ondemand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Simple listener to close the dialog.
 */
final class CloseDialogListener implements ActionListener
{
   final JDialog dialog;

   CloseDialogListener(JDialog aDialog)
   {
      dialog = aDialog;
   }

   @Override
   public void actionPerformed(ActionEvent aActionEvent)
   {
      dialog.dispose();
   }
}
