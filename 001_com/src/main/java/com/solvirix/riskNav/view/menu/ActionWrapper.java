package com.solvirix.riskNav.view.menu;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action that runs another one, doing its own part around it.
 */
abstract class ActionWrapper extends AbstractAction
{

    ActionWrapper(Action action)
    {
        this.action = action;
    }

    /**
     * The wrapped action, fixed at construction.
     */
    final Action action;
}
