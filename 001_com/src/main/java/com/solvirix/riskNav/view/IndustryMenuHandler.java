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

import riskfeed.api.IndustryGroup;

/**
 * Applies the industry group of an item of the selector's popup on click, action or state change.
 */
class IndustryMenuHandler implements MouseListener, ChangeListener, ActionListener {

    final IndustrySelector owner;
    private final JPopupMenu popup;
    private final JMenuItem item;
    private final IndustryGroup group;
    /** whether the mouse is over the item */
    private boolean hovered;

    IndustryMenuHandler(IndustrySelector owner, JPopupMenu popup, JMenuItem item, IndustryGroup group) {
        this.owner = owner;
        this.popup = popup;
        this.item = item;
        this.group = group;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A click applies the group and closes the popup.
        owner.applyGroup(group);
        popup.setVisible(false);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // the item state is checked after the event is through
        Messages.runAfter(this::activateOnRelease, IndustrySelector.getRootId(owner).longValue());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.applyGroup(group);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        hovered = true;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hovered = false;
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /** Away from the mouse a selected item counts (keyboard); under it only an armed one. */
    private void activateOnRelease() {
        if (!hovered && item.isSelected() || item.isArmed())
            owner.applyGroup(group);
    }
}
