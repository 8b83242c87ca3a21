/*
 * Implements CalendarPanel by invoking two Method objects on a target through reflection. Any
 * exception from these calls is logged as an error and swallowed, so setDate then does nothing and
 * getComponent returns null. The JComponent cast is inside the try block, so a wrong return type
 * also yields null.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;

import java.lang.reflect.Method;
import java.util.Date;

import javax.swing.JComponent;

/** A reflection based implementation. */
final
class ReflectiveCalendarHandle implements CalendarPanel {
	final Method setDateMethod;
	final Object target;
	final Method getComponentMethod;

	ReflectiveCalendarHandle( Method setDate, Object target, Method getComponent) {
		setDateMethod = setDate;
		this.target = target;
		getComponentMethod = getComponent;
	}

	@Override																//CalendarPanel
	public void setDate( Date date) {
		try {
			setDateMethod.invoke( target, date);
		} catch( Exception ex) {
			LogWriter.Error( this, ex);
		}
	}

	@Override																//CalendarPanel
	public JComponent getComponent() {
		JComponent comp = null;
		try {
			comp = (JComponent) getComponentMethod.invoke( target);
		} catch( Exception ex) {
			LogWriter.Error( this, ex);
		}
		return comp;
	}
}
