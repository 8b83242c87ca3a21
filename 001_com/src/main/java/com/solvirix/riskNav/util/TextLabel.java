package com.solvirix.riskNav.util;

import javax.swing.JLabel;

/**
 * Special labels which can be turned on or off by an external event.
 */
public class TextLabel extends JLabel implements Visibility {
  /**
   * Constructor.
   *
   * @param label label text
   */
  public TextLabel(final String label) {
    super(label);
  }
}
