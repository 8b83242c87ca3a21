package com.solvirix.riskNav.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;

import riskenv.ia.GuiToolsIf;

class CalendarPanelFactory {

  private CalendarPanelFactory() {
    // Do nothing
  }
  
  /**
   * Dynamically build the default Calendar using java reflections
   * @param gti the value of a instance of GuiToolsdIf
   * @param listener the value of a CalendarCallback
   * @param onClearAction the value of a Runnable
   * @return the default CalendarPanel
   * @throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
   */
  @SuppressWarnings("boxing")
  private static CalendarPanel buildCalendarPanel(GuiToolsIf gti, CalendarCallback listener, Runnable onClearAction) 
      throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    // Define the target class
    Class<?> targetClass = Class.forName("riskenv.ia.c");
    
    // Instantiate a dynamic proxy for the target class
    CalendarInvocationHandler handler = new CalendarInvocationHandler(listener);
    // A proxy stands in for the callback type the tool API expects, so date picks reach the
    // listener.
    Object proxyInstance = Proxy.newProxyInstance(
        targetClass.getClassLoader(),
        new Class[] { targetClass },
        handler);
    
    // The method is looked up on the runtime class of gti, with the proxy type and Runnable as its
    // parameters.
    Method tarMethod = gti.getClass().getMethod("getCalendarPanel", targetClass, Runnable.class);
    Object c = tarMethod.invoke(
    		gti,
        proxyInstance,
        onClearAction);
    
    // return the c object as a CalendarPanel using the proxyInstance
    final Class<?> h = Class.forName("riskenv.ia.b");
    // Two overloads named "a": the no-argument one and the one taking a Date; the handle needs
    // both to wrap the returned panel.
    final Method hA = h.getMethod("a"); // returns JComponent
    final Method hB = h.getMethod("a", Date.class); // returns void
    
    return new ReflectiveCalendarHandle(hB, c, hA);
    
  }
  
  /**
   * Create the Default Calendar with a CalendarCallback listener and onClearAction, using java reflections
   * @param gti the value of a instance of GuiToolsdIf
   * @param listener the value of a CalendarCallback
   * @param onClearAction the value of a Runnable
   * @return the default CalendarPanel
   * @throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
   */
  static CalendarPanel createCalendarPanel(GuiToolsIf gti, CalendarCallback listener, Runnable onClearAction) 
      throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    return CalendarPanelFactory.buildCalendarPanel(gti, listener, onClearAction);
  }

}
