/*
 * Wraps DefaultCellEditor's original EditorDelegate. Value reads and editability checks go
 * straight to the original, while setValue first registers a FocusGainedListener on the field.
 * selectLater queues a RefreshTask through Messages.runDeferred and is reachable by package
 * classes via selectLaterOf.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.riskNav.util.Messages;

import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;

class ManualBetaEditorDelegate extends DefaultCellEditor.EditorDelegate{
   final ManualBetaCellEditor owner;
   final JFormattedTextField field;
   final DefaultCellEditor.EditorDelegate original;

   ManualBetaEditorDelegate(ManualBetaCellEditor delegate,JFormattedTextField field,DefaultCellEditor.EditorDelegate editorDelegate){
      // EditorDelegate is an inner class of DefaultCellEditor, so delegate.super() binds this
      // instance to the owning editor.
      delegate.super();
      this.owner = delegate;
      this.field = field;
      this.original = editorDelegate;
   }

   @Override public void setValue(Object value) {
      field.addFocusListener(new FocusGainedListener(this));
      original.setValue(value);
   }

   private  void selectLater() {
         Messages.runDeferred(new RefreshTask(this), -100);
      }
   @Override
   public Object getCellEditorValue() {
      return original.getCellEditorValue();
   }

   @Override
   public boolean isCellEditable(EventObject eventObject) {
      return original.isCellEditable(eventObject);
   }

   static void selectLaterOf(ManualBetaEditorDelegate editorDelegate) {
      editorDelegate.selectLater();
   }
}
