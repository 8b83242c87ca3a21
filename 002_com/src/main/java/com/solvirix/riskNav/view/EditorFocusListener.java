/*
 * Tracks focus on the edited field. Gaining focus marks the editor as editing and records the
 * starting value; losing focus while editing cancels the edit.
 */
package com.solvirix.riskNav.view;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFormattedTextField;

class EditorFocusListener implements FocusListener
{
  final TextFieldEditorSupport editor;

  EditorFocusListener(TextFieldEditorSupport editor)
  {
    this.editor = editor;
  }

  @Override
  public void focusLost(FocusEvent e)
  {
    if (!TextFieldEditorSupport.isEditing(editor))
      return;
    editor.fireEditingCanceled();
  }

  @Override
  public void focusGained(FocusEvent e)
  {
    TextFieldEditorSupport.setEditing(editor, true);
    if (TextFieldEditorSupport.isFormatted(editor))
    {
      // A formatted field stores its current value; a plain field stores null.
      TextFieldEditorSupport.setValue(editor, ((JFormattedTextField) e.getSource()).getValue());
      return;
    }
    TextFieldEditorSupport.setValue(editor, null);
  }
}
