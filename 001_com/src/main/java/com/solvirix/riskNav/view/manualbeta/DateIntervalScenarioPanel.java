/*
 * Lets the user optionally fix a start and an end date for the beta calculation, each behind a
 * check box that enables its date picker. setDates fills the pickers, defaulting to two years back
 * and to now, and ties each box and picker's enabled state to whether a date was given.
 * buildConfig reads them back, with null for an unticked side. setHorizonDays stores a horizon in
 * weekdays and calls updateRange, which widens the interval until it spans that many weekdays:
 * first it moves the start back, but not past a fixed earliest date, then it moves the end
 * forward, but not past the current time.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvirix.riskNav.util.Messages;

import ji18n.RiskNavLanguage;

import riskenv.ia.GuiToolsIf;

/**
 * Panel for choosing an optional start and end date of the beta calculation interval.
 */
public class DateIntervalScenarioPanel extends JPanel {

    /**
     * Fixed lower bound for the start date used by updateRange; the default start shown to the
     * user comes from defaultStartDate instead.
     */
    private static final Date START_DATE_DEFAULT = new Date(1143842400000L);
    private static final int DEFAULT_YEARS_BACK = 2;
    private static final String START_LABEL = RiskNavLanguage.getInstance().translate("RiskNav.BetaCalculation.StartDate" ) + ":";
    private static final String END_LABEL = RiskNavLanguage.getInstance().translate("RiskNav.BetaCalculation.EndDate" ) + ":";
    private static final int FIELD_COLUMNS = 8;

    private JCheckBox startCheck = new JCheckBox( new EnableToggleAction() );
    private DatePickerField startPicker;

    private JCheckBox endCheck = new JCheckBox( new SecondEnableToggleAction() );
    private DatePickerField endPicker; 

    /**
     * Filters handed to the pickers; the start filter is built over this panel.
     */
    private final GuiToolsIf.DateFilterIf startFilter = new DateFilterAdapter(this);
    private final GuiToolsIf.DateFilterIf endFilter = new DateRangeFilter();
    /**
     * Horizon counted in weekdays; also the cap at which countWeekdays stops counting.
     */
    private int horizonDays = 30;

    public DateIntervalScenarioPanel() {
        super( new BorderLayout() );

        startCheck.setText(START_LABEL);
        startPicker = new DatePickerField(FIELD_COLUMNS, startFilter, new StartDateSource());

        endCheck.setText(END_LABEL);
        endPicker = new DatePickerField(FIELD_COLUMNS, endFilter, new EndDateSource());

        {   // Explanation
            JPanel exppanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 5) );
            exppanel.add( new JLabel( Messages.toHtml( Messages.translate("BetaCalculation.DateIntervalScenarioExplanation")) ) );
            add(exppanel, BorderLayout.NORTH);
        }

        {   // Dates layout.
            JPanel datepanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 3, 5) );
            datepanel.add( startCheck);
            datepanel.add( startPicker);
            datepanel.add( Box.createHorizontalStrut( 5) );
            datepanel.add( endCheck);
            datepanel.add( endPicker);

            add( datepanel, BorderLayout.CENTER);
        }

        // Starts with both boxes unticked and the pickers disabled, though they already show the
        // default dates.
        setDates(null, null);
    }

    public BetaScenarioSelection buildConfig() {
        BetaScenarioSelection cfg = new BetaScenarioSelection();
        cfg.setScenarioType( BetaScenarioGuiConfig.ScenarioType.DATE_INTERVAL );

        // An unticked box yields null even though its picker still holds a date.
        Date startDate = (startCheck.isSelected() ) ? startPicker.getDate() : null;
        cfg.setStartDate( startDate);

        Date endDate = (endCheck.isSelected() ) ? endPicker.getDate() : null;
        cfg.setEndDate( endDate);

        return cfg;
    }

    public void applyConfig( BetaScenarioSelection config) {
        Date startDate = config.getStartDate(), endDate = config.getEndDate();
        setDates(startDate, endDate);
    }

    public void setHorizonDays(int days) {
        this.horizonDays = days;
        updateRange();
    }

    private void updateRange() {
        // Both ends are cut to local midnight before counting.
        GregorianCalendar startCal = toGregorianDay( startPicker.getDate() );
        GregorianCalendar endCal = toGregorianDay( endPicker.getDate() );

        int days = countWeekdays(startCal, endCal);
        // countWeekdays never returns more than horizonDays, so this method only ever widens the
        // interval.
        if ( days == this.horizonDays)
            return;
        // check the bottom limit
        final Date earliest = START_DATE_DEFAULT;
        // Example: start Monday, end the following Monday, horizon 7: five weekdays are counted,
        // then start steps to Sunday, Saturday, Friday (6) and Thursday (7) and stops.
        while (days < horizonDays) {
            long startMillis = earliest.getTime();
            long cell = startCal.getTimeInMillis();
            int pastEarliest = Long.compare(startMillis, cell);
            // Stops once the start is no longer after the earliest allowed date.
            if (pastEarliest >= 0) {
                break;
            }
            startCal.add(Calendar.DATE, -1);
            if ( isWeekday(startCal)) {
                days++;
            }
        }
        // The horizon was reached by moving the start alone; the end is written back truncated to
        // midnight.
        if (days == horizonDays) {
            startPicker.setDate( startCal.getTime() );
            endPicker.setDate( endCal.getTime() );
            return;
        }

        // Now check the upper limit. The bottom limit is reached so we'll move the top instead.
        long today = System.currentTimeMillis();
        while ( days < horizonDays) {
            long endMillis = endCal.getTimeInMillis();
            int beforeToday = Long.compare(endMillis, today);
            // Stops once the end reaches the current time.
            if ( beforeToday >= 0) {
                break;
            }
            endCal.add(Calendar.DATE, 1);
            if ( isWeekday(endCal)) {
                days++;
            }
        }

        // Written back even if both limits stopped the loops short of the horizon.
        startPicker.setDate( startCal.getTime() );
        endPicker.setDate( endCal.getTime() );
    }

    private void setDates( Date startDate, Date endDate) {
        // A null date both unticks its box and disables its picker; the picker still shows the
        // default date.
        boolean isScenario = (startDate != null);
        startCheck.setSelected( isScenario );
        startPicker.setDate( (startDate == null) ? defaultStartDate(): startDate );
        startPicker.setEnabled(isScenario);

        isScenario = (endDate != null);
        endCheck.setSelected( isScenario);
        endPicker.setDate( (endDate == null) ? now(): endDate );
        endPicker.setEnabled( isScenario);
    }

    /** two years ago from now */
    private Date defaultStartDate() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime( new Date() );
        cal.add(Calendar.YEAR, -DEFAULT_YEARS_BACK);
        return cal.getTime();
    }

    private Date now() {
        return new Date();
    }

    private boolean isWithinRange( GregorianCalendar startDate, GregorianCalendar endDate) {
        int ncomparison = startDate.compareTo(endDate);
        if (ncomparison >= 0) {
            return false;   // start of range is not before the end
        }
        final Date earliest = START_DATE_DEFAULT;
        ncomparison = Long.compare( startDate.getTimeInMillis(), earliest.getTime() );
        if (ncomparison < 0) {
            return false;   // start of range is before the earliest date
        }

        int ndays = horizonDays;
        return ndays == countWeekdays( startDate, endDate );
    }

    /**
     * Counts weekdays in the half-open range from start up to, but not including, end; e.g. Friday
     * to the next Monday gives 1.
     */
    private int countWeekdays( GregorianCalendar startDate, GregorianCalendar endDate) {
        // Count weekdays from the start date up to the day before the end, stopping at the horizon.
        int count = 0, ndays = horizonDays;
        // Works on a clone, so the caller's calendar is not moved.
        for ( GregorianCalendar runDate = (GregorianCalendar) startDate.clone(); runDate.before(endDate); ) {
            if ( count >= ndays) break;    // no need to check further.

            if ( isWeekday( runDate) ) count++;  // exclude weekends
            runDate.add( Calendar.DATE, 1);
        }

        return count;
    }

    private static boolean isWeekday( GregorianCalendar runDate) {
        int dow = runDate.get( Calendar.DAY_OF_WEEK);
        return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
    }

    /** Beware of time zones! */
    private static GregorianCalendar toGregorianDay( Date date) {
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(date);
        return new GregorianCalendar(tmp.get(Calendar.YEAR ), tmp.get(Calendar.MONTH), tmp.get(Calendar.DATE));
    }

}
