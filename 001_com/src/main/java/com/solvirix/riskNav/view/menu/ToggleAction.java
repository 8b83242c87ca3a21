/*
 * Named action for a measure check menu. It always reports itself enabled, whatever setEnabled was
 * given, and each action clears the owner's updating flag through MeasureCheckMenu.setUpdating.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleAction extends AbstractAction
{

    ToggleAction(MeasureCheckMenu measurecheckmenu, String s)
    {
        super(s);
        this.owner = measurecheckmenu;
    }
    
    @Override
    public boolean isEnabled()
    {
        return true;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        MeasureCheckMenu.setUpdating(owner, false);
    }

    final MeasureCheckMenu owner;
}
