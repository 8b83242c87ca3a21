/*
 * Immutable row and column pair, read only through the static getRow and getColumn accessors.
 */
package com.solvirix.riskNav.view.manualbeta;

class IntPair {
	private final int row;
	private final int column;

	public IntPair( int row, int column) {
		this.row = row;
		this.column = column;
	}

	static int getColumn(IntPair pair) {
		return pair.column;
	}

	static int getRow(IntPair pair) {
		return pair.row;
	}
}
