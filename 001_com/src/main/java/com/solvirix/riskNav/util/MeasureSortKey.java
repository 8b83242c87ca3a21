/*
 * An immutable SortKey that holds a measure and a sort order, with the text form exportName@os
 * written by toString and read back by parse. Both of() and parse() return SortKey.EMPTY instead
 * of null when the input does not give a real sort. parse resolves through of(), so both apply the
 * same rules.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.LogWriter;
import com.ib.jolt.util.Objects;
import com.ib.jolt.util.Strings;
import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.riskNav.model.olap.RiskMeasure;

/**
 * Default implementation.
 */
public
class MeasureSortKey implements SortKey {

	public static SortKey of( RiskMeasure m, OS sort) {
		// A null measure, a null order or NONE all become EMPTY, so a MeasureSortKey never holds a
		// null measure or NONE. toString relies on this.
		if( m == null || sort == null || sort == OS.NONE) {
			return EMPTY;
		}
		return new MeasureSortKey( m, sort);
	}

	//---------------------------------------------------------

	/**
	 * Sort definition data.
	 */
	private final RiskMeasure measure;
	private final OS os;

	private MeasureSortKey( RiskMeasure m, OS os) {
		measure = m;
		this.os = os;
	}



	/**
	 * @return the measure
	 */
	@Override																//SortKey
	public RiskMeasure getMeasure() {
		return measure;
	}

	/**
	 * @return the os
	 */
	@Override																//SortKey
	public OS getOs() {
		return os;
	}

	@Override																//Object
	public String toString() {
		// Writes the form that parse splits on '@'. parse accepts only strings that split into
		// exactly two pieces.
		return measure.getExportName() + '@' + os;
	}

	@Override																//Object
	public int hashCode() {
		return Objects.hash( measure, os);
	}

	@Override																//Object
	public boolean equals( Object obj) {
		if( this == obj) {
			return true;
		}
		if( obj == null || getClass() != obj.getClass()) {
			return false;
		}
		MeasureSortKey other = (MeasureSortKey) obj;
		return Objects.equals( measure, other.measure)
			&& Objects.equals( os, other.os);
	}

	//---------------------------------------------------------

	/**
	 * Try to construct a sort key from a human readable string. Returns {@link SortKey#EMPTY}
	 * for invalid inputs.
	 * @param str a string like {@code exportName@os}
	 * @return something valid
	 */
	public static
	SortKey parse( String str) {
		if( str == null || str.trim().isEmpty()) {
			return EMPTY;
		}

		//--split & resolve
		String[] pcs = str.split( "@");
		// For example, "a@b@c" gives three pieces and "a@" gives one, because split drops trailing
		// empty strings; both return EMPTY.
		if( pcs.length != 2) {
			return EMPTY;
		}
		String name = Strings.notNull( pcs[ 0]);
		// A first piece that starts with this package's name is not an export name. It is logged
		// at debug level as an upgrade case and means no sorting.
		if( name.startsWith( SortKey.class.getPackage().getName())) {
			LogWriter.Debug( MeasureSortKey.class, "Handle upgrade, 'no sorting'", str);
			return EMPTY;
		}
		// An unknown order name makes OS.valueOf throw IllegalArgumentException. That exception
		// and a NullPointerException are logged as a warning and give EMPTY. An unresolved export
		// name reaches of() as null and gives EMPTY without an exception.
		try {
			return of(
				  RiskMeasure.getRiskMeasureByExportName( pcs[ 0])
				, OS.valueOf( pcs[ 1])
			);
		} catch( NullPointerException | IllegalArgumentException ne) {
			logResolveProblem( str, ne);
			return EMPTY;
		}
	}

	private static
	void logResolveProblem( String str, Exception x) {
		LogWriter.Warn( MeasureSortKey.class, "Problem with resolving sorting: '" + str + "'", x);
	}

}
