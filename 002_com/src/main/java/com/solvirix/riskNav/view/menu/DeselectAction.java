/*
 * Menu action that deselects every entry of one risk measure menu through
 * RiskMeasureMenu.applyAllTo with false.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Deselects all entries of a risk measure menu.
 */
class DeselectAction extends AbstractAction
{
    final RiskMeasureMenu menu;

    DeselectAction(RiskMeasureMenu menu, String text)
    {
        super(text);
        this.menu = menu;
    }

    @Override
    public boolean isEnabled()
    {
        // Reports enabled regardless of setEnabled calls, so the action can never be greyed out.
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        RiskMeasureMenu.applyAllTo(menu, false);
    }
}
