/*
 * Converts a count between Day, Month and Year by picking the first rule that links the two units
 * in either direction.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.ib.jolt.util.log.LogWriter;

/**
 * Converts between time units using a fixed set of conversion rules.
 */
class TimeUnitConverter {

	private TimeUnitConverter() {}

	public static int convert( int number, TimeUnit sourceUnit, TimeUnit targetUnit ) {
		if ( sourceUnit == targetUnit ) return number;

		// Year to Day has its own rule, so 2 years gives 2 * 250 = 500 days rather than 2 * 12 *
		// 30.
		for ( TimeUnitRule rule: conversions ) {
			if ( rule.matches( sourceUnit, targetUnit )) {
				return rule.convert( number, sourceUnit, targetUnit);
			}
		}

		LogWriter.Warn(
				TimeUnitConverter.class,
				"Don't know how to calculate " + sourceUnit + "s to " + targetUnit + "s." );
		// An unsupported pair is logged and the number returned unconverted.
		return number;
	}

	/**
	 * All explicitly supported conversions
	 */
	private static final TimeUnitRule[] conversions = {
			new TimeUnitRule( TimeUnit.Year, TimeUnit.Month, 12 ),
			new TimeUnitRule( TimeUnit.Month, TimeUnit.Day, 30 ),
			new TimeUnitRule( TimeUnit.Year, TimeUnit.Day, 250 )
	};
}
