/*
 * Captures the text, caret and selection of a JTextField so they can be put back later with
 * restore.
 */
package com.solvirix.riskNav.util;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;

public class TextFieldState {

  private final String text;

  private final int caretPosition;

  private final int selectionStart;

  private final int selectionEnd;

  public TextFieldState(JTextField tf) {
    this.text = tf.getText();
    this.caretPosition = tf.getCaretPosition();
    this.selectionStart = tf.getSelectionStart();
    this.selectionEnd = tf.getSelectionEnd();
  }

  /**
   * The text is set first, so the saved caret and selection positions apply to the same text they
   * were read from. The selection bounds come last, after the caret has been placed.
   */
  public void restore(JTextField tf) {
    tf.setText(this.text);
    tf.setCaretPosition(this.caretPosition);
    tf.setSelectionStart(this.selectionStart);
    tf.setSelectionEnd(this.selectionEnd);
  }

  @Override
  public String toString() {
    // LinkedHashMap keeps insertion order, so the output reads as {text=…, caret=…, selection
    // start=…, selection end=…}.
    Map<String, String> props = new LinkedHashMap<>();
    props.put("text", this.text);
    props.put("caret", Integer.toString(this.caretPosition));
    props.put("selection start", Integer.toString(this.selectionStart));
    props.put("selection end", Integer.toString(this.selectionEnd));
    return props.toString();
  }

}
