/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyDimension, a dimension of the cube. */
package com.solvirix.pivot.olap;

import mondrian.olap.Dimension;

public class MyDimension {

	private final Dimension dimension;
	private final MyCube cube;

	public MyDimension(Dimension dimension) {
		this(dimension, null);
	}

	/** A dimension of the cube (whose hierarchy leads to the cube). */
	public MyDimension(Dimension dimension, MyCube cube) {
		this.dimension = dimension;
		this.cube = cube;
	}

	public MyHierarchy getHierarchy() {
		return new MyHierarchy(cube);
	}

	public String getName() {
		return dimension.getName();
	}

	/** The name the schema gives the dimension (without brackets). */
	public String getSchemaName() {
		return dimension.getName();
	}

	public String getUniqueName() {
		return dimension.getUniqueName();
	}

	public String getCaption() {
		return dimension.getCaption();
	}

	@Override
	public String toString() {
		return dimension.getUniqueName();
	}

	public boolean isMeasures() {
		return dimension.isMeasures();
	}

	public Dimension getMondrianDimension() {
		return dimension;
	}

	/** The dimension's unique name, as getUniqueName (the library's short name for it). */
	public String g() {
		return getUniqueName();
	}
}
