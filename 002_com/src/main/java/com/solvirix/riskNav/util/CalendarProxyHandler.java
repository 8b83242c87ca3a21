/*
 * Receives every call made on the reflective listener proxy and turns a call whose first argument
 * is a GregorianCalendar into a date-selected notification.
 */
package com.solvirix.riskNav.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

/**
 * Handles interactions between the panel and this code.
 *
 */
final class CalendarProxyHandler implements InvocationHandler
{
    final DateChangeListener listener;

    CalendarProxyHandler(DateChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception
    {
        // A call with no arguments arrives with a null array, and a call whose first argument is
        // not a GregorianCalendar is ignored.
        if(args != null)
        {
            if(args.length > 0)
            {
                if(args[0] instanceof GregorianCalendar)
                    listener.onDateSelected((GregorianCalendar)args[0]);
            }
        }

        // Every call returns null, so the proxied interface's methods must return void or an
        // object type, since a null result for a primitive return cannot be unboxed.
        return null;
    }
}
