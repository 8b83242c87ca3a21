/*
 * Ends editing when the text field fires an action, such as on Enter, by notifying listeners that
 * editing stopped.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorActionListener implements ActionListener
{
  final TextFieldEditorSupport editor;

  EditorActionListener(TextFieldEditorSupport editor)
  {
    this.editor = editor;
  }

  @Override
  public void actionPerformed(ActionEvent ae)
  {
    editor.fireEditingStopped();
  }
}
