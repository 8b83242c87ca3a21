package com.solvirix.riskNav.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

/**
 * Forwards date selections from the calendar proxy to a CalendarCallback.
 */
final class CalendarInvocationHandler implements InvocationHandler {
  final private CalendarCallback listener;
  
  /**
   * CalendarInvocationHandler only has one parameter the listener
   * @param listener the CalendarCallback to be invoked 
   */
  CalendarInvocationHandler(CalendarCallback listener) {
    this.listener = listener;
  }
  
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
    // Any call whose first argument is a GregorianCalendar is treated as a date selection,
    // whatever the method name.
    if (args != null && args.length > 0) {
      if (args[0] instanceof GregorianCalendar)
        listener.onDateSelected((GregorianCalendar) args[0]);
    }
    // Always returns null, so proxied methods with a primitive return type would throw.
    return null;
  }
  
}
