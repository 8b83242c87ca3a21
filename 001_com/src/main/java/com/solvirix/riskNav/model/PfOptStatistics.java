/*
 * Extends the stock statistics with separate integer counts for put and call options, kept per
 * statistic type next to the inherited int and double values. Callers fill values through the
 * setters, then computeTotals derives the Net and Gross entries of all four value kinds from their
 * Long and Short entries. A type never set reads as 0, so totals can be computed when only one
 * side was filled.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.util.Objects;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public class PfOptStatistics extends PfStockStatistics{
	
	/**
	 * Put counts per statistic type; the EnumMap yields its keys in enum declaration order, which
	 * sets the order of toString's output.
	 */
	private Map<PfStockStatisticsBean.Type, Integer> putValues = new EnumMap<>(PfStockStatisticsBean.Type.class);
	
	private Map<PfStockStatisticsBean.Type, Integer> callValues = new EnumMap<>(PfStockStatisticsBean.Type.class);

	public Integer getPutValue(PfStockStatisticsBean.Type type) {
		Integer value = putValues.get(type);

		// A type that was never set, or was set to null, reads as 0 instead of null.
		value = value != null ? value : 0;
		return value;
	}

	public void setPutValue(PfStockStatisticsBean.Type type, Integer value) {
		putValues.put(type, value);
	}

	public Integer getCallValue(PfStockStatisticsBean.Type type) {
		Integer value = callValues.get(type);
		value = value != null ? value : 0;
		return value;
	}

	public void setCallValue(PfStockStatisticsBean.Type type, Integer value) {
		callValues.put(type, value);
	}
	
	@Override
	public boolean equals(Object obj) {
	    // Equality is identity only, so two instances holding identical values are not equal;
	    // hashCode mixing in all values stays consistent with that.
	    return this == obj;
	}
	
	@Override
	public int hashCode() {
	    return 31 * Objects.hash(putValues, callValues) + super.hashCode();
	}
	
	@Override
	public void computeTotals() {
	    // Net is Long minus Short and Gross is Long plus Short, e.g. puts Long=5 and Short=2 give
	    // Net=3 and Gross=7; any Net or Gross stored earlier is overwritten.
	    setDoubleValue(PfStockStatisticsBean.Type.Net, getDoubleValue(PfStockStatisticsBean.Type.Long) - getDoubleValue(PfStockStatisticsBean.Type.Short));
        setDoubleValue(PfStockStatisticsBean.Type.Gross, getDoubleValue(PfStockStatisticsBean.Type.Long) + getDoubleValue(PfStockStatisticsBean.Type.Short));
        setIntValue(PfStockStatisticsBean.Type.Net, getIntValue(PfStockStatisticsBean.Type.Long) - getIntValue(PfStockStatisticsBean.Type.Short));
        setIntValue(PfStockStatisticsBean.Type.Gross, getIntValue(PfStockStatisticsBean.Type.Long) + getIntValue(PfStockStatisticsBean.Type.Short));
	    
	    setPutValue(PfStockStatisticsBean.Type.Net, getPutValue(PfStockStatisticsBean.Type.Long) - getPutValue(PfStockStatisticsBean.Type.Short));
        setPutValue(PfStockStatisticsBean.Type.Gross, getPutValue(PfStockStatisticsBean.Type.Long) + getPutValue(PfStockStatisticsBean.Type.Short));
        setCallValue(PfStockStatisticsBean.Type.Net, getCallValue(PfStockStatisticsBean.Type.Long) - getCallValue(PfStockStatisticsBean.Type.Short));
        setCallValue(PfStockStatisticsBean.Type.Gross, getCallValue(PfStockStatisticsBean.Type.Long) + getCallValue(PfStockStatisticsBean.Type.Short));
		
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("---<PfOptStatisticsBean>---\n");
		// Only put and call entries that were set are printed, tab-prefixed with no line breaks
		// between them; inherited int and double values are left out.
		for (Iterator<PfStockStatisticsBean.Type> iterator = putValues.keySet().iterator(); iterator.hasNext();) {
			PfStockStatisticsBean.Type type = iterator.next();
			sb.append("\t").append(" PUT ").append(type).append(": ").append(putValues.get(type));
		}
		for (Iterator<PfStockStatisticsBean.Type> iterator = callValues.keySet().iterator(); iterator.hasNext();) {
			PfStockStatisticsBean.Type type = iterator.next();
			sb.append("\t").append(" CALL ").append(type).append(": ").append(callValues.get(type));
		}
		
		sb.append("-----------------------------");
		return sb.toString();

	}

}
