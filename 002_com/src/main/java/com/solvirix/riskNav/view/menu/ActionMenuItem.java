/*
 * Wraps a Swing menu item and holds at most one pending ReportMeasureAction for the item's click
 * listener to run. The package-level getAction and assignAction accessors let
 * ActionMenuItemListener read the action and then clear it, so each assigned action runs once at
 * most.
 */
package com.solvirix.riskNav.view.menu;

import javax.swing.JMenuItem;

public class ActionMenuItem {

    private final JMenuItem menuItem;
    private ReportMeasureAction action;

    public ActionMenuItem(String text) {
        menuItem = new JMenuItem(text);
        menuItem.addActionListener(new ActionMenuItemListener(this));
    }

    public JMenuItem getMenuItem() {
        return menuItem;
    }

    public void setAction(ReportMeasureAction reportMeasureAction) {
        this.action = reportMeasureAction;
    }

    public void setVisible(boolean isVisible) {
        menuItem.setVisible(isVisible);
    }

    public void setEnabled(boolean isEnabled) {
        menuItem.setEnabled(isEnabled);
    }

    public void setText(String text) {
        menuItem.setText(text);
    }

    static ReportMeasureAction getAction(ActionMenuItem item) {
        return item.action;
    }

    /**
     * Returns the value just stored; passing null clears the pending action.
     */
    static ReportMeasureAction assignAction(ActionMenuItem item, ReportMeasureAction r) {
        return item.action = r;
    }
}
