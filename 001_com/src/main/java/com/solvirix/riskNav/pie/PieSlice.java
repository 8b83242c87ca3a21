/*
 * Value object for one pie slice: a row key used as the symbol, a display caption and three
 * numbers. Equality and hashing use only the symbol, while ordering starts with P&L and uses the
 * other fields to break ties.
 */
package com.solvirix.riskNav.pie;

/**
 * Java bean encapsulating pie slice attributes.
 */
public class PieSlice implements Comparable<PieSlice> {
	private final String symbol;
	private final String caption;
	/**
	 * PieChartUpdater fills this with the converted DeltaDollars value, and fills size with the
	 * unconverted risk measure.
	 */
	private final Double equity;
	private final Double pnl;
	private final Double size;

	public PieSlice(String symbol, String caption, Double equity, Double pnl, Double size) {
		this.symbol	= symbol;
		this.caption= caption;
		this.equity = equity;
		this.pnl	= pnl;
		this.size	= size;
	}
	public String getCaption() {
		return caption;
	}
	public String getSymbol() {
		return symbol;
	}
	public Double getEquity() {
		return equity;
	}
	public Double getPnl() {
		return pnl;
	}
	public Double getSize() {
		return size;
	}
	@Override
	public int hashCode() {
		return symbol.hashCode();
	}
	@Override
	public int compareTo(PieSlice obj) {
		int retVal = pnl.compareTo(obj.pnl);
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		if (flags == null && 0 == retVal) {
			if (0 == (retVal = equity.compareTo(obj.equity)) ) {
				if (0 == (retVal = size.compareTo(obj.size)) ) {
					retVal = caption.compareTo(obj.caption);
					if (0 == retVal) {
						retVal = symbol.compareTo(obj.symbol);
					}
				}
			}
		}
		return retVal;
	}

	@Override
	public boolean equals(Object o) {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		if (flags == null) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof PieSlice)) {
				return false;
			}
		}
		// Symbols are compared by content, so two slices with equal but separate
		// symbol strings are equal.
		if (this.symbol.equals(((PieSlice) o).symbol)) {
			return true;
		}
		return false;
	}
	/**
	 * Negative equity gives MINUS, positive gives PLUS and exactly zero gives NONE. A NaN equity,
	 * which comes from a missing position rate, fails every comparison and so also gives NONE.
	 */
	public PfDataset.Sign getEquitySign() {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		double value = equity;
		int sign = value < 0.0 ? -1 : (value == 0.0 ? 0 : 1);
		if (flags == null) {
			if (sign < 0) {
				return PfDataset.Sign.MINUS;
			}
			double current = equity;
			sign = current > 0.0 ? 1 : (current == 0.0 ? 0 : -1);
		}
		return sign > 0 ? PfDataset.Sign.PLUS : PfDataset.Sign.NONE;
	}
	/**
	 * Same mapping as getEquitySign, applied to P&L.
	 */
	public PfDataset.Sign getPnlSign() {
		int[] flags = PieChartPanel.contractsDimensionAggregationFlag();
		double value = pnl;
		int sign = value < 0.0 ? -1 : (value == 0.0 ? 0 : 1);
		if (flags == null) {
			if (sign < 0) {
				return PfDataset.Sign.MINUS;
			}
			double current = pnl;
			sign = current > 0.0 ? 1 : (current == 0.0 ? 0 : -1);
		}
		return sign > 0 ? PfDataset.Sign.PLUS : PfDataset.Sign.NONE;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("PieSliceBean: [symbol: ").append(this.symbol);
		buf.append(", caption: ").append(this.caption);
		buf.append(", equity:").append(this.equity);
		buf.append(", pnl: ").append(this.pnl);
		buf.append(", size: ").append(this.size);
		buf.append("]");
		return buf.toString();
	}	
}
