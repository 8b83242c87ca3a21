/*
 * Swing action that resets the alarms of a portfolio it holds only through a weak reference, so
 * the action alone does not keep the portfolio reachable.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.alarm.AlarmContext;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class AlarmResetAction
extends AbstractAction
{
    final WeakReference reference;

    AlarmResetAction(WeakReference weakreference)
    {
        super();
        reference = weakreference;
    }

    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Does nothing once the portfolio has been collected or when it has no alarm context.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        Portfolio lazyportfolio = (Portfolio)reference.get();
        if(lazyportfolio != null)
        {
            AlarmContext alarmcontext = lazyportfolio.getAlarmContext();
            if(alarmcontext != null)
                alarmcontext.resetAlarms();
        }
    }

}
