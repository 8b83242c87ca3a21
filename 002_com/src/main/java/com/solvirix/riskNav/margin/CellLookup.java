package com.solvirix.riskNav.margin;

/** Cell-value lookup by row and column index. */
interface CellLookup
{
    /**
     * @return value at the cell
     */
    double cellValue(final int yIndex, final int xIndex);

    /**
     * @return label of the cell
     */
    String cellLabel(final int yIndex, final int xIndex);
}
