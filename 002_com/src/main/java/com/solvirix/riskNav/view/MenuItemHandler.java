package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies the value of a popup menu item on click, action or state change.
 */
public class MenuItemHandler implements MouseListener, ChangeListener, ActionListener
{
  /** The handled item. */
  private final JMenuItem item;

  /** The popup menu, hidden after a click. */
  private final JPopupMenu popup;

  /** The value applied on selection. */
  private final Object value;

  /** Whether the mouse is over the item. */
  private boolean hovered;

  final AbstractPopupPanel owner;

  public MenuItemHandler(AbstractPopupPanel owner, JPopupMenu popup, JMenuItem item, Object newValue)
  {
    this.owner = owner;
    this.hovered = false;
    this.popup = popup;
    this.item = item;
    this.value = newValue;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    // A click applies the value and closes the popup.
    owner.applyValue(value);
    popup.setVisible(false);
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    // the item state is checked later
    Messages.runAfter(this::activateOnRelease, owner.delay);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.applyValue(value);
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    this.hovered = true;
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    this.hovered = false;
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    // nothing to do
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    // nothing to do
  }

  /**
   * When the mouse is not over the item, selection counts, e.g. from the keyboard; otherwise only
   * an armed item applies the value.
   */
  private void activateOnRelease()
  {
    if (!hovered && item.isSelected())
    {
      owner.applyValue(value);
      return;
    }
    if (item.isArmed())
      owner.applyValue(value);
  }
}
