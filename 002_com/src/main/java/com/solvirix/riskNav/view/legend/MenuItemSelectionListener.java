/*
 * Keeps a menu button's displayed text in step with one menu item: when the item becomes selected,
 * the button shows that item's text, and deselection events are ignored.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.MenuButton;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonModel;
import javax.swing.JMenuItem;

class MenuItemSelectionListener
  implements ItemListener
{
  final MenuButton menuButton;
  final JMenuItem item;
  final PlotOwner owner;
  
  MenuItemSelectionListener(PlotOwner owner, MenuButton menuButton, JMenuItem item)
  {
    this.owner = owner;
    this.menuButton = menuButton;
    this.item = item;
  }
  
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    // Precondition: the event source must be a ButtonModel, or the cast throws.
    if (((ButtonModel)e.getItemSelectable()).isSelected()) {
      this.menuButton.setSelectedText(this.item.getText());
    }
  }
}
