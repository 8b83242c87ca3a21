/*
 * Describes the three horizon units offered as frequency choices, each with a display label, a
 * TimeUnit, a default and a maximum value, and indexes them by unit in an EnumMap.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.solvirix.riskNav.util.Messages;

import java.util.EnumMap;
import java.util.Map;

class FrequencyOption {
	private final String label;
	private final TimeUnit unit;
	private final int maxValue;
	private final int defaultValue;
	
	/**
	 * The constructor takes label, unit, default, then maximum, so Day defaults to 30 with a
	 * maximum of 2000, Month to 1 of 96 and Year to 1 of 8.
	 */
	private static FrequencyOption DAY = new FrequencyOption( Messages.getMessage( "Day" ), TimeUnit.Day, 30, 2000 );
	private static FrequencyOption MONTH = new FrequencyOption( Messages.getMessage( "Month" ), TimeUnit.Month, 1, 96 );
	private static FrequencyOption YEAR = new FrequencyOption( Messages.getMessage( "Year" ), TimeUnit.Year, 1, 8 );
	private static final Map<TimeUnit, FrequencyOption> byUnit = new EnumMap<TimeUnit, FrequencyOption>( TimeUnit.class );

	static {
		byUnit.put( DAY.getUnit(), DAY );
		byUnit.put( MONTH.getUnit(), MONTH );
		byUnit.put( YEAR.getUnit(), YEAR );
	}
	/**
	 * The array follows the declaration order of the TimeUnit enum, not the order of the fields
	 * above.
	 */
	public static FrequencyOption[] values() {
		return byUnit.values().toArray( new FrequencyOption[ 3 ] );
	}
	/**
	 * Returns null for a unit that has no option.
	 */
	public static FrequencyOption forUnit( TimeUnit unit ) {
		return byUnit.get( unit );
	}

	//----------------------------------
	// Instance
	//----------------------------------
	public FrequencyOption( String label, TimeUnit unit, int defaultValue, int maxValue ) {
		this.label = label;
		this.unit = unit;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;
	}

	@Override
	public String toString() {
		return label;
	}

	public TimeUnit getUnit() {
		return unit;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getDefaultValue() {
		return defaultValue;
	}
	static TimeUnit unitOf( FrequencyOption newFrequencyOption ) {
		return newFrequencyOption.unit;
	}
}
