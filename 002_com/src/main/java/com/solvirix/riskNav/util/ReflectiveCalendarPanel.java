/*
 * Calls a calendar panel through Method objects found at runtime, so the panel's type is never
 * named in code. Failures from either call are logged and swallowed, not thrown.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

import java.lang.reflect.Method;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Basic implementation for the calendar panel for obfuscated gti.
 * This is based on reflection method handling.
 */
final class ReflectiveCalendarPanel implements CalendarPanel
{
    final Method setDateMethod;
    final Object panelObject;
    final Method getComponentMethod;

    ReflectiveCalendarPanel(Method setDateMethod, Object panelObject, Method getComponentMethod)
    {
        this.setDateMethod = setDateMethod;
        this.panelObject = panelObject;
        this.getComponentMethod = getComponentMethod;
    }

    @Override
    public void setDate(Date date)
    {
        try
        {
            // A failed invocation is only logged and the method returns normally, so the caller
            // cannot tell it failed.
            setDateMethod.invoke(panelObject, date);
        }
        catch (Exception ex)
        {
            LogWriter.Error(this, ex);
        }
    }

    @Override
    public JComponent getComponent()
    {
        JComponent comp = null;

        try
        {
            comp = (JComponent) getComponentMethod.invoke(panelObject);
        }
        catch (Exception ex)
        {
            LogWriter.Error(this, ex);
        }
        
        // Null when the invocation or the cast to JComponent failed, with the error already
        // logged.
        return comp;
    }
}
