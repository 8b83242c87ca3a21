/*
 * Holds per-type integer and double statistics for a portfolio in two EnumMaps, where a type
 * without a stored value reads as zero. Callers fill Long and Short through the setters and call
 * computeTotals to derive Net and Gross. merge sums several instances type by type into a fresh
 * instance and then recomputes its totals, and orEmpty substitutes a fresh empty instance for null
 * so callers can read values without a null check.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.util.Objects;

import java.util.EnumMap;
import java.util.Map;

/**
 * Some statistical values for a portfolio.
 */
public class PfStockStatistics {

	/**
	 * Defaults the getters return for types with no stored value.
	 */
	private final static Integer ZERO_INTEGER = Integer.valueOf(0);

	private final static Double ZERO_DOUBLE = Double.valueOf(0.0);

	private final Map<PfStockStatisticsBean.Type, Integer> intValues = new EnumMap<>(PfStockStatisticsBean.Type.class);

	private final Map<PfStockStatisticsBean.Type, Double> doubleValues = new EnumMap<PfStockStatisticsBean.Type, Double>(PfStockStatisticsBean.Type.class);

	public Integer getIntValue(PfStockStatisticsBean.Type type) {
		Integer value = intValues.get(type);

		value = value != null ? value : ZERO_INTEGER;
		return value;
	}

	public void setIntValue(PfStockStatisticsBean.Type type, Integer value) {
		intValues.put(type, value);
	}

	public Double getDoubleValue(PfStockStatisticsBean.Type type) {
		Double value = doubleValues.get(type);

		value = value != null ? value : ZERO_DOUBLE;
		return value;
	}

	public void setDoubleValue(PfStockStatisticsBean.Type type, Double value) {
		doubleValues.put(type, value);
	}

	/**
	 * Overwrites Net and Gross from Long and Short, e.g. Long=10 and Short=4 give Net=6 and
	 * Gross=14; a missing side counts as zero.
	 */
	public void computeTotals() {
		setDoubleValue(PfStockStatisticsBean.Type.Net, getDoubleValue(PfStockStatisticsBean.Type.Long) - getDoubleValue(PfStockStatisticsBean.Type.Short));
		setDoubleValue(PfStockStatisticsBean.Type.Gross, getDoubleValue(PfStockStatisticsBean.Type.Long) + getDoubleValue(PfStockStatisticsBean.Type.Short));
		setIntValue(PfStockStatisticsBean.Type.Net, getIntValue(PfStockStatisticsBean.Type.Long) - getIntValue(PfStockStatisticsBean.Type.Short));
		setIntValue(PfStockStatisticsBean.Type.Gross, getIntValue(PfStockStatisticsBean.Type.Long) + getIntValue(PfStockStatisticsBean.Type.Short));
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		else if(obj == null) {
			return false;
		}
		else if(obj.getClass() != getClass()) {
			return false;
		}
		PfStockStatistics that = (PfStockStatistics)obj;
		return Objects.equals(this.intValues, that.intValues) && Objects.equals(this.doubleValues, that.doubleValues);
	}

	@Override
	public int hashCode() {
		return Objects.hash(intValues, doubleValues);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Lists every type, unset ones shown as 0/0.0, as comma-separated type=int/double pairs in
		// enum order.
		for(PfStockStatisticsBean.Type type : PfStockStatisticsBean.Type.values()) {
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(type).append("=").append(getIntValue(type)).append("/").append(getDoubleValue(type));
		}
		return sb.toString();
	}

	/**
	 * Merge PfStockStatistics into a new one.
	 * 
	 * @param items items to be merged
	 * @return New PfStockStatistics instance which represent the merges values.
	 */
	public static PfStockStatistics merge(PfStockStatistics... items) {
		// The result is a plain PfStockStatistics, so put and call counts held by PfOptStatistics
		// items are not carried over.
		PfStockStatistics result = new PfStockStatistics();
		if(items != null) {
			// Null items are skipped; each stored entry is added to the running sum for its type,
			// e.g. A with Long=3, Short=1 and B with Long=2 give Long=5, Short=1.
			for(PfStockStatistics item : items) {
				if(item != null) {
					for(Map.Entry<PfStockStatisticsBean.Type, Integer> entries : item.intValues.entrySet()) {
						PfStockStatisticsBean.Type type = entries.getKey();
						result.setIntValue(type, result.getIntValue(type) + entries.getValue());
					}
					for(Map.Entry<PfStockStatisticsBean.Type, Double> entries : item.doubleValues.entrySet()) {
						PfStockStatisticsBean.Type type = entries.getKey();
						result.setDoubleValue(type, result.getDoubleValue(type) + entries.getValue());
					}
				}
			}
			// Summed Net and Gross entries are replaced by totals recomputed from the summed Long
			// and Short, giving Net=4 and Gross=6 in the example; with no stored entries the
			// result stays empty.
			if(!result.intValues.isEmpty() || !result.doubleValues.isEmpty()) {
				result.computeTotals();
			}
		}
		return result;
	}

	public static PfStockStatistics orEmpty(PfStockStatistics stat) {
		return stat != null ? stat : new PfStockStatistics();
	}
}
