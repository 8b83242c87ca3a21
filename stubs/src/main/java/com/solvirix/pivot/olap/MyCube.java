/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyCube, the cube a table's query runs on. */
package com.solvirix.pivot.olap;

import com.solvirix.pivot.PivotSource;
import com.solvirix.pivot.mondrian.MondrianConnection;

import mondrian.olap.Cube;

public class MyCube {

	private final Cube cube;
	private final PivotSource source;

	public MyCube(Cube cube, PivotSource source) {
		this.cube = cube;
		this.source = source;
	}

	public String getName() {
		return cube.getName();
	}

	/** Drops the loaded schema: the next query loads it again (through the schema processor, with its current captions and formats). */
	public void refresh() {
		if (source instanceof MondrianConnection) {
			((MondrianConnection) source).getMondrianConnection().getCacheControl(null).flushSchema(cube.getSchema());
		}
		source.close();
	}
}
