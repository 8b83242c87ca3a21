package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.fonts.HtmlTools;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ji18n.RiskNavLanguage;

import riskenv.ia.GuiToolsIf.DateFilterIf;

/**
 * Date range panel.
 * The code in this class assumes that all dates are at midnight - the only time is 00:00:00.
 */
public class BetaDateRangePanel extends JPanel { 
	/**
	 * Lower bound for the start date when the range is widened backwards; both
	 * adjustDateRangeToDays and isValidRange compare against its millisecond value.
	 */
	private static final Date earliestDate = new Date( 1143842400000L); // 2006-03-31 22:00 UTC
	/**
	 * Used as a year count by defaultStartDate, so the default start lies this many years before
	 * today.
	 */
	private static final int dayCountLimit = 2;

	private static final String startDateLabel = RiskNavLanguage.getInstance().translate("RiskNav.BetaCalculation.StartDate") + ":";   // "Start date:"
	private static final String endDateLabel = RiskNavLanguage.getInstance().translate("RiskNav.BetaCalculation.EndDate") + ":";     // "End date:"
	
	private static final int dateFieldColumns = 8;  // number of columns in date input field

	private JCheckBox startEnabledBox = MenuItemFactory.createCheckBox("");  // checkbox controlling start date field
	private DateInputField startDateField;            // user input for start date

	private JCheckBox endEnabledBox = MenuItemFactory.createCheckBox("");    // checkbox controlling end date field
	private DateInputField endDateField;              // user input for end date
	
	/**
	 * Both filters hold a reference to this panel, so they are created with the panel and must not
	 * be shared between panels.
	 */
	private final DateFilterIf startDateFilter = new ExpiryDateFilter( this);  // control which dates can be selected for start date
	private final DateFilterIf endDateFilter = new PastDateFilter( this);      // control which dates can be selected for end date 
	
	/**
	 * Business-day target, which also caps the count returned by countBusinessDays; changing it
	 * through setTargetDays re-runs the range adjustment.
	 */
	private int targetDayCount = 30;               // default number of business days between start and end dates

	
	/**
	 * Constructor.
	 */ 
	public BetaDateRangePanel() {
		super( new BorderLayout());
		
		startEnabledBox.setText( startDateLabel);
		// The provider supplies the date returned while the field is disabled or holds unparsable
		// text.
		startDateField = new DateInputField(dateFieldColumns, startDateFilter, new StartDateProvider( this));
		startEnabledBox.addActionListener( this::onStartToggled);
		
		endEnabledBox.setText( endDateLabel);
		endDateField = new DateInputField( dateFieldColumns, endDateFilter, new EndDateProvider( this));
		endEnabledBox.addActionListener( this::onEndToggled); 
		
		// explanation on top, date controls below
		JPanel northPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 5));
		
		// we use html for explanation
		String txt = DialogFactory.getString( "BetaCalculation.DateIntervalScenarioExplanation");
		txt = HtmlTools.htmlize( txt);
		northPanel.add( new JLabel( txt));
		add( northPanel, BorderLayout.NORTH); 
		
		JPanel centerPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 5));
		centerPanel.add( startEnabledBox);
		centerPanel.add( startDateField);
		centerPanel.add( Box.createHorizontalStrut( 5));
		centerPanel.add( endEnabledBox);
		centerPanel.add( endDateField);
		add( centerPanel, BorderLayout.CENTER);
		
		JoltGuiTools.setTransparent( new JComponent[] { this, startEnabledBox, endEnabledBox, northPanel, centerPanel});

		// Starts with both checkboxes cleared and both fields disabled; the fields still show two
		// years ago and today as fallback values.
		setDates( (Date)null, (Date)null);
		
		if( RiskNavConstants.getCurrentTitle() != null) {
		}
	}

	
	/**
	 * Build the Beta User Scenario settings object corresponding to this panel's
	 * current state.
	 * @return scenario settings
	 */
	public BetaScenarioSelection buildConfig() {
		BetaScenarioSelection config = new BetaScenarioSelection();
		
		config.setScenarioType( BetaScenarioGuiConfig.ScenarioType.DATE_INTERVAL);  // configure scenario type
		
		// configure range
		config.setStartDate( (startEnabledBox.isSelected()) ? startDateField.getDate() : null);
		// A cleared checkbox stores null, so applyConfig with this config disables the field again
		// instead of keeping its text.
		config.setEndDate( (endEnabledBox.isSelected()) ? endDateField.getDate() : null);

		return config;
	}

	/**
	 * Update this panel's state from the Beta User Scenario settings object.
	 * @param config - the settings
	 */
	public void applyConfig( BetaScenarioSelection config) {
		setDates( config.getStartDate(), config.getEndDate());
	}
	
	/**
	 * Set duration of scenario time interval. The start and end dates are adjusted
	 * so that the target number of days occur between them.
	 * 
	 * @param targetDays - the target number of days. Business days are counted, not
	 * calendar days. Saturday and Sunday are not business days; the other days of the
	 * week are business days.
	 * 
	 * @see #targetDayCount
	 */
	public void setTargetDays( int targetDays) {
		targetDayCount = targetDays;
		adjustDateRangeToDays();
	}

	/**
	 * Adjust start and end date so that the number of business days in the
	 * scenario interval is equal to the target value. The current values of
	 * start and end dates are used as starting points for adjustments.
	 * <p>
	 * The date range is first made larger by moving the start date backwards,
	 * but not before the earliest date. If the target is still not reached,
	 * the end date is moved forwards, but not past the current time.
	 * <p>
	 * The value of {@link #targetDayCount} is unchanged.
	 */
	private void adjustDateRangeToDays() {
		// Get current values for start and end date.
		// Remove all time fields for purpose of day counting.
		GregorianCalendar startDate = toCalendar( startDateField.getDate());
		// Both ends are truncated to midnight so day stepping and the before() checks compare
		// whole days only.
		GregorianCalendar endDate = toCalendar( endDateField.getDate());
		
		// The count stops at targetDayCount, so a range longer than the target reads as equal and
		// is left unchanged rather than shrunk.
		int dayCount = countBusinessDays( startDate, endDate);
		if( dayCount == targetDayCount) {
			return; // already have the right number of days
		}
		
		// lower limit is the earliest date
		long lowerLimit = earliestDate.getTime();
        
		// move the start date backwards until the target is reached or the lower limit is hit
		while( dayCount < targetDayCount 
				&& lowerLimit < startDate.getTimeInMillis()) {
			// Each step back adds the new start day, since the count includes the start and
			// excludes the end; weekend days move the date without raising the count.
			startDate.add( Calendar.DATE, -1); // move start date backwards
			if( isBusinessDay( startDate)) {
				dayCount++;
			}
		}
		
		// Both fields are written so the text takes the midnight-truncated values even when only
		// the start moved.
		if( dayCount == targetDayCount) { // if condition is met, we have a valid range
			startDateField.setDate( startDate.getTime());
			endDateField.setDate( endDate.getTime());
			return;
		}
		
		// Increase the interval until the number of days is at least as the target
		// upper limit is now
        long upperLimit = System.currentTimeMillis();

		// The end may pass the current time by at most one day, because the check happens before
		// each step; the result can still fall short of the target.
		while( dayCount < targetDayCount 
				&& endDate.getTimeInMillis() < upperLimit) {
            endDate.add( Calendar.DATE, 1); // move end date forwards
            if( isBusinessDay( endDate)) {
                dayCount++;
            }
		}
		
		// Assign the current values to the date fields.
		startDateField.setDate( startDate.getTime());
		endDateField.setDate( endDate.getTime());
	}

	/** 
	 * Set date range to calculate beta over.
	 * @param startDate - starting date (inclusive). Null to disable.
	 * @param endDate - ending date (inclusive). Null to disable.
	 */
	private void setDates( Date startDate, Date endDate) {
		// enabled controls and update date values 
		boolean startOn = (startDate != null);
		startEnabledBox.setSelected( startOn);
		startDateField.setDate( (startDate != null) ? startDate : defaultStartDate());
		startDateField.setEnabled( startOn);
		
		boolean endOn = (endDate != null);
		endEnabledBox.setSelected( endOn);
		endDateField.setDate( (endDate != null) ? endDate : currentDate());
		endDateField.setEnabled( endOn);
	}

	/**
	 * Compute default start date, which is two years before the current date.
	 * 
	 * @return default start date
	 */
	private static Date defaultStartDate() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime( new Date());
		// With a limit of 2, today minus 2 years, keeping the current time of day.
		cal.add( Calendar.YEAR, -dayCountLimit); // back two years
		return cal.getTime();
	}

	/**
	 * Compute default end date which is set to the current date.
	 * @return default end date
	 */
	private static Date currentDate() {
		return new Date();
	}
	
	/**
	 * We check the range of dates between the start date and end date. The range
	 * is valid if and only if the following conditions are met.
	 * <p><ul>
	 * <li>Start date is 'before' end date.
	 * <li>Start date is not before the earliest date.
	 * <li>The number of business days in range equals {@link #targetDayCount}.
	 * </ul>
	 * 
	 * @param startDate - purely calendar days [no time fields]
	 * @param endDate - purely calendar days [no time fields]
	 * @return true IFF there is a valid range
	 */
	private boolean isValidRange( GregorianCalendar startDate, GregorianCalendar endDate) {
		// compareTo also compares time of day, so both calendars are expected to be at midnight as
		// produced by toCalendar.
		boolean inRange = ((startDate.compareTo( endDate) < 0)     // start is before end
							&& startDate.getTimeInMillis() >= earliestDate.getTime());  // start is not before earliest date
		
		inRange = inRange && targetDayCount == countBusinessDays( startDate, endDate);      // range has the target number of days
		
		return( inRange);
	}

	/**
	 * Count the number of business days between start date and end date.
	 * This count starts on the start day until the day before end day. The 
	 * number of days is limited to {@link #targetDayCount}.
	 *
     * For example, the following date range has 3 business days and 4 calendar days.
	 * 
     *      Monday - Sept 5, 2011
     *      Tuesday - Sept 6, 2011
	 *      Wednesday - Sept 7, 2011
	 *      Thursday - Sept 8, 2011
	 * 
	 * @param startDate - start date for count
	 * @param endDate - end date for count
	 * @return the number of business days within range
	 */
	private int countBusinessDays( GregorianCalendar startDate, GregorianCalendar endDate) {
		// Cloned so that stepping the test date leaves the caller's start date unchanged.
		GregorianCalendar testDate = (GregorianCalendar)startDate.clone();
		int days = 0;
		
		// count days until exceed limit or candidate date hits end date.
		while( (days < targetDayCount) && testDate.before( endDate)) {
            if( isBusinessDay( testDate)) {
                days++;
            }           
			testDate.add( Calendar.DATE, 1);
		}
		
		return days;
	}

	private static boolean isBusinessDay( GregorianCalendar d) {
	    int day = d.get( Calendar.DAY_OF_WEEK);
	    
	    // business days are Monday to Friday
        return !(day == Calendar.SATURDAY || day == Calendar.SUNDAY);
	}

	/**
	 * Convert date to calendar date. CAVEAT: Any time fields are removed.
	 * @param date - date to convert
	 * @return calendar date corresponding to date
	 */
	static GregorianCalendar toCalendar( Date date) {
        Calendar cal = Calendar.getInstance();
		cal.setTime( date);
        // Rebuilding from year, month and day drops hours, minutes, seconds and milliseconds in
        // the default time zone.
        return new GregorianCalendar( cal.get( Calendar.YEAR), cal.get( Calendar.MONTH), cal.get( Calendar.DATE)); // convert to purely date value
	}

	/** 
	 * User controls whether there are limits placed on start date value.
	 * @param e - not used
	 */
	private void onStartToggled( ActionEvent e) {
		// Only enables the field; the stored text is kept, so re-enabling restores the earlier
		// entry.
		startDateField.setEnabled( startEnabledBox.isSelected());
	}

	/**
	 * User controls whether there are limits placed on end date value.
	 * @param e - not used
	 */
	private void onEndToggled( ActionEvent e) {
		endDateField.setEnabled( endEnabledBox.isSelected());
	}

	static Date getDefaultStartDate() {
		return defaultStartDate();
	}

	static Date getCurrentDate() {
		return currentDate();
	}

	static DateInputField getStartDateField( BetaDateRangePanel panel) {
		return panel.startDateField;
	}

	static DateInputField getEndDateField( BetaDateRangePanel panel) {
		return panel.endDateField;
	}

	static boolean checkRange( BetaDateRangePanel panel, GregorianCalendar startDate, GregorianCalendar endDate) {
		return panel.isValidRange( startDate, endDate);
	}
}
