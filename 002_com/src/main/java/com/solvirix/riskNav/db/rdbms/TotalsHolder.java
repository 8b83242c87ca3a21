/*
 * Holds up to four totals that start as Doubles.NAN. The static clear resets them to that marker,
 * and fillMissing turns NaN values into 0.0 so unset totals read as zero.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.math.Doubles;

public class TotalsHolder
	{
	/**
	 * The fields are volatile, so a value written by one thread is seen by others.
	 */
	volatile Double firstValue = Doubles.NAN;
	volatile Double secondValue = Doubles.NAN;
	volatile Double thirdValue = Doubles.NAN;
	volatile Double fourthValue = Doubles.NAN;

	/**
	 * Set any NAN values to 0.0.
	 */
	private void fillMissingValues()
		{
		// The null check comes first, because a field set to null would throw on isNaN. Null
		// values are left as they are.
		if ((this.firstValue != null) && this.firstValue.isNaN())
			{
			this.firstValue = 0.0;
			}
		if ((this.secondValue != null) && this.secondValue.isNaN())
			{
			this.secondValue = 0.0;
			}
		if ((this.thirdValue != null) && this.thirdValue.isNaN())
			{
			this.thirdValue = 0.0;
			}
		if ((this.fourthValue != null) && this.fourthValue.isNaN())
			{
			this.fourthValue = 0.0;
			}
		}

	/**
	 * Clear all values to NAN.
	 */
	private void clearValues()
		{
		this.firstValue = Doubles.NAN;
		this.secondValue = Doubles.NAN;
		this.thirdValue = Doubles.NAN;
		this.fourthValue = Doubles.NAN;
		}

	/**
	 * Clear the values.
	 */
	static void clear(final TotalsHolder holder)
		{
		holder.clearValues();
		}

	/**
	 * Set any missing values to 0.0.
	 */
	static void fillMissing(final TotalsHolder holder)
		{
		holder.fillMissingValues();		
		}
	}
