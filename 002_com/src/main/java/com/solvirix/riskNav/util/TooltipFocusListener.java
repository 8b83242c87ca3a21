/*
 * Rebuilds a component's tooltip when the component fires an action. It reads a tooltip
 * configuration, a StringList stored under MISSING_CONIDS and an optional extra error from client
 * properties, then hands them to ComponentUtils.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * {@code ActionListener} updating a {@link JComponent}'s tooltip message from its
 * client properties.
 */
final class TooltipFocusListener implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent e) {
    // The cast assumes the event source is a JComponent; any other source throws
    // ClassCastException.
    JComponent sourceComponent = (JComponent)e.getSource();
    Object tooltipConfig = sourceComponent.getClientProperty("TOOLTIP_FOCUS_CONFIG");
    Object conids = sourceComponent.getClientProperty("MISSING_CONIDS");
    Object additionalError = sourceComponent.getClientProperty("ADDITIONAL_ERROR");
    // Nothing changes unless both properties hold the expected types; a missing or non-string
    // extra error just becomes null.
    if ((tooltipConfig instanceof TooltipMessage) && (conids instanceof StringList)) {
    String message = additionalError instanceof String ? (String)additionalError : null;
    ComponentUtils.attachMessage(sourceComponent, ComponentUtils
        .createTooltipText((TooltipMessage)tooltipConfig, (StringList)conids, message));
    }
  }
}
