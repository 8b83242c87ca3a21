package com.solvirix.riskNav.view.manualbeta;

import javax.swing.JLabel;

/**
 * Custom JLabel to watch for a click and switch the panel between collapsed
 * and expanded mode while displaying the appropriate icon.
 */
class AccordionToggleLabel extends JLabel {
  /**
   * The accordion item whose expanded state this label shows and toggles.
   */
  private         AccordionPanel2<?> item;
  
  public AccordionToggleLabel(final AccordionPanel2<?> item) {
    this.item = item;
    updateIcon();
    this.addMouseListener(new ClickActionListener(this));
  }

  /**
   * Communicates with the item to tell it to toggle between collapsed and expanded mode.
   */
  private void toggle() {
    item.toggle();
    // The icon is refreshed after toggling so it matches the new state.
    updateIcon();
  }

  /**
   * Displays the matching icon of expanded and collapsed.
   */
  public void updateIcon() {
    // Expanded items show the collapse icon, collapsed items show the expand icon.
    setIcon(item.isExpanded() ? BetaAccordion.getCollapseIcon() : BetaAccordion.getExpandIcon());
  }
  

  static void toggle(AccordionToggleLabel label) {
    label.toggle();
  }
}
