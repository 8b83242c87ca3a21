/*
 * Builds a calendar panel without the typed interface by loading the listener and panel classes by
 * name, creating a dynamic proxy listener backed by CalendarProxyHandler, and invoking
 * getCalendarPanel reflectively. The two methods looked up on the panel class go to
 * ReflectiveCalendarPanel, which invokes them later. Any failure is thrown to CalendarFactory,
 * which logs it.
 */
package com.solvirix.riskNav.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;

import riskenv.ia.GuiToolsIf;

/**
 * Handles the obfuscated calendar internals.
 */
class ReflectiveCalendarFactory
{
    private ReflectiveCalendarFactory()
    {}

    private static CalendarPanel createReflective(GuiToolsIf gti, DateChangeListener listener, Runnable onUpdate)
        throws ClassNotFoundException, SecurityException, NoSuchMethodException,
               IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        Class<?> longListenerClass = Class.forName("riskenv.ia.c");
        InvocationHandler invocationHandler = new CalendarProxyHandler(listener);
        // The proxy is defined in the listener class's own loader so it implements the exact
        // interface type the tools method expects.
        Object longValueDispatch = Proxy.newProxyInstance(longListenerClass.getClassLoader(),
                                                          new Class[] { longListenerClass },
                                                          invocationHandler);

        // Looked up on the runtime class of the tools object, with the loaded listener class and
        // Runnable as exact parameter types.
        Method getCalendarMethod = gti.getClass().getMethod("getCalendarPanel", longListenerClass, Runnable.class);
        Object calendar = getCalendarMethod.invoke(gti, longValueDispatch, onUpdate);

        Class<?> calendarClass = Class.forName("riskenv.ia.b");
        Method getCalendarComponentMethod = calendarClass.getMethod("a");
        Method setDateMethod = calendarClass.getMethod("a", Date.class);

        return new ReflectiveCalendarPanel(setDateMethod, calendar, getCalendarComponentMethod);
    }

    static CalendarPanel create(GuiToolsIf gti, DateChangeListener listener, Runnable onUpdate)
        throws ClassNotFoundException, SecurityException, NoSuchMethodException,
               IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        return createReflective(gti, listener, onUpdate);
    }
}
