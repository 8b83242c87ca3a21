/*
 * Key listener for a text-field editor. Typing Enter in a formatted field while editing stops the
 * edit only when the owner's value matches the field's value; releasing Tab always cancels the
 * edit.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;

/**
 * This listener, which triggers "stop-editing" on "enter" when the edited value is
 * accepted, and the cancel action on "tab".
 */
class  EditorEnterTabAdapter extends KeyAdapter
{
  final TextFieldEditorSupport owner ;

  EditorEnterTabAdapter ( TextFieldEditorSupport owner )
  {
    this.owner = owner ;
  }

  @Override
  public void keyTyped ( KeyEvent e )
  {
    if ( TextFieldEditorSupport.isFormatted( owner ) && TextFieldEditorSupport.isEditing( owner ) )
    {
      // keyTyped reports characters, and VK_ENTER has the same code as the newline character.
      if ((e.getKeyChar() == KeyEvent.VK_ENTER ) )
      {
        // A null owner value never stops editing, because the match uses the owner value's equals.
        if ( TextFieldEditorSupport.getValue( owner ) != null
             && TextFieldEditorSupport.getValue( owner ).equals( ((JFormattedTextField)e.getSource()).getValue() ) )
        {
          owner.fireEditingStopped() ;
        }
      }
    }
  }

  @Override
  public void keyReleased ( KeyEvent e )
  {
    if ( e.getKeyCode() == KeyEvent.VK_TAB )
    {
      owner.fireEditingCanceled() ;
    }
  }
}
