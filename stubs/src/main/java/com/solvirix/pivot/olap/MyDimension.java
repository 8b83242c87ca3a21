/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyDimension, a dimension of the cube. */
package com.solvirix.pivot.olap;

import mondrian.olap.Dimension;

public class MyDimension {

	private final Dimension dimension;

	public MyDimension(Dimension dimension) {
		this.dimension = dimension;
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
}
