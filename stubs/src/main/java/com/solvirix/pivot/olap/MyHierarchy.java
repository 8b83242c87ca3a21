/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyHierarchy, a hierarchy of a dimension of the cube a table shows. */
package com.solvirix.pivot.olap;

public class MyHierarchy {

	private final MyCube cube;

	public MyHierarchy(MyCube cube) {
		this.cube = cube;
	}

	public MyCube getCube() {
		return cube;
	}
}
