/*
 * Holds one conversion factor between two time units and applies it forward by multiplication or
 * backward by division.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.ib.jolt.util.log.LogWriter;

class TimeUnitRule {

	private final TimeUnit from;
	private final TimeUnit to;
	private final int factor;

	public TimeUnitRule( TimeUnit from, TimeUnit to, int factor ) {
		this.from = from;
		this.to = to;
		this.factor = factor;
	}

	public int convert( int number, TimeUnit sourceUnit, TimeUnit targetUnit ) {
		if (( from == sourceUnit && to == targetUnit )) {
			return number * factor; // this gives us an exact conversion
		} else if ( from == targetUnit && to == sourceUnit ) {
			// Example: 45 days to Month with factor 30 gives 1. Forward multiplication isn't
			// checked for int overflow.
			return number / factor; // integer division truncates
		}

		LogWriter.Warn( this, "Mismatching time units: (" + from + ", " + to + ") vs " + sourceUnit + ", " + targetUnit + ")");
		return number;
	}

	/**
	 * Matching is symmetric, so one rule serves both directions.
	 */
	public boolean matches( TimeUnit from, TimeUnit to ) {
		return ( this.from == from
					&& this.to == to ) ||
			   ( this.from == to
				 && this.to == from );
	}
}
