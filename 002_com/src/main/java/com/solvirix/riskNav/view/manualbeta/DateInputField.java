package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.CalendarFactory;
import com.solvirix.riskNav.util.ComboDialogContent;
import com.solvirix.riskNav.util.Messages;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import riskenv.Directory;
import riskenv.ia.GuiToolsIf.DateFilterIf;

/**
 * Field for date input with a drop-down calendar dialog.
 */
public class DateInputField extends JTextField {
	/**
	 * Pattern yyyy/MM/dd, for example 2011/09/05; parsing yields midnight of that day.
	 */
	private final DateFormat dateFormat = Messages.getFormats().getDateFormat( "yyyy/MM/dd"); 
	                                        // formatter for dates 
	private BasicDialog<ComboDialogContent> calendarDialog = null;      // calendar dialog, created on first use
	private boolean calendarActive = true;          // control whether calendar changes update the text
	private DateFilterIf dateFilter;				// controls which dates can be selected in the calendar
	private DateProvider defaultDateProvider;			// Provides the date the control should default to if the value is null

	/**
	 * Initialize a date text field.
	 * @see #setDate(Date)
	 * @param columns - number of display columns 
	 * @param dFilter - filter for selectable dates
	 * @param defaultDate - provider of the default date
	 */
	public DateInputField(int columns, DateFilterIf dFilter, DateProvider defaultDate) {
		super( columns);
		
		dateFilter = dFilter;
		defaultDateProvider = defaultDate;
		setEditable( true);
		addMouseListener( new EnabledClickListener( this));
		setHorizontalAlignment( SwingConstants.RIGHT);
		// The initial text is today's date until setDate is called.
		setText( dateFormat.format( new Date()));
	}

	
	/**
	 * User is requesting calendar dialog.
	 */
	private void showCalendar() {
		try {
			// Suppresses text updates while the selector is primed with the current date; the
			// finally block restores updates even if showing the dialog throws.
			calendarActive = false;
			BasicDialog<ComboDialogContent> cd = getCalendarDialog();
			cd.getContentPanel().getSelector().setDate( getDate());
			cd.setVisible( true);
		} finally {
			calendarActive = true;
		}
	}
	
	
	/**
	 * Read date text field. We add an explicit check for disable state.
	 * If component is disabled we return the date of the default date provider
	 * instead of the content of the text field. The default date is also returned
	 * if the text cannot be parsed.
	 * 
	 * @return date stored in field
	 */
	public Date getDate() {
		// check if input field enabled - use default date otherwise
		if( !isEnabled())
			return defaultDateProvider.getDate();
		
		try {
			if( getText() == null)
				return warnAndGetDefault( new NullPointerException());
			// DateFormat.parse accepts a leading valid date and ignores trailing text.
			return dateFormat.parse( getText());
		} catch( ParseException err) {
			return warnAndGetDefault( err);
		}
	}

	/**
	 * Set contents of date text field.
	 * @param date - date input
	 */
	public void setDate( Date date ) {
		setText( dateFormat.format( date));
	}

	/**
	 * Log that the text could not be parsed.
	 * @param err - parse failure
	 * @return default date
	 */
	private Date warnAndGetDefault( Exception err) {
		LogWriter.Warn( this, new Object[] { "Cannot parse date: " + getText(), err});
		return defaultDateProvider.getDate();
	}

	/**
	 * Get calendar dialog, creating it on first use.
	 * @return calendar dialog
	 */
	private BasicDialog<ComboDialogContent> getCalendarDialog() {
		if ( calendarDialog != null){
			return calendarDialog;
		}

		calendarDialog = CalendarFactory.createCalendarDialog( this, 
                                                               CalendarFactory.wrapCalendarPanel( Directory.getInstance().getIaAdapter().getGuiTools().getCalendarPanel( this::onCalendarChanged,
                                                                      this::closeCalendar,
																	  dateFilter)));
		return calendarDialog;
	}
	
		
	/**
	 * Close drop down calendar dialog.
	 */
	private void closeCalendar()  {
		// Disposed but still cached, so the next showCalendar reuses the same dialog.
		calendarDialog.dispose();
	}
	
	/**
	 * Read contents of calendar and show contents on view by setting date in
	 * text field.
	 * @see #getDate()
	 * @param d - date selected in calendar
	 */
	private void onCalendarChanged( GregorianCalendar d) {
		// Ignores change events raised by setting the selector programmatically.
		if( !calendarActive)
			return;
		
		setText( dateFormat.format( d.getTime()));
	}

	static void showCalendarFor( DateInputField field) {
		field.showCalendar();
	}
}
