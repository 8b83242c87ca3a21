/*
 * Bag of stock statistics. It stores a count, a value and a length for each
 * PfStockStatisticsBean.Type in EnumMaps, and a price and a rate for each integer period in
 * HashMaps. Getters never return null: a missing key or a stored null reads back as 0 or 0.0
 * through the orZero overloads. PERIODS and STAT_TYPES are fixed, unmodifiable key lists with
 * periods 3, 5 and 10 and the types Long and Short. Nothing restricts setters to those keys, so
 * any period or type can be stored.
 */
package com.solvirix.riskNav.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockStatistics2 {
	public static final List<Integer> PERIODS = Collections.unmodifiableList(Arrays.asList(3, 5, 10));
	public static final List<PfStockStatisticsBean.Type> STAT_TYPES = Collections.unmodifiableList(Arrays.asList(
			PfStockStatisticsBean.Type.Long, PfStockStatisticsBean.Type.Short));
	/**
	 * EnumMap rejects a null key on put, so setCount, setValue and setLength need a non-null type;
	 * get with a null type just returns null, which becomes 0.
	 */
	private final Map<PfStockStatisticsBean.Type, Integer> intsByType = new EnumMap<PfStockStatisticsBean.Type, Integer>(PfStockStatisticsBean.Type.class);
	private final Map<PfStockStatisticsBean.Type, Double> doublesByType = new EnumMap<PfStockStatisticsBean.Type, Double>(PfStockStatisticsBean.Type.class);
	private final Map<PfStockStatisticsBean.Type, Integer> lengthsByType = new EnumMap<PfStockStatisticsBean.Type, Integer>(PfStockStatisticsBean.Type.class);
	/**
	 * Keys are boxed Integers. setPrice takes an int that is autoboxed, so getPrice(5) finds a
	 * value stored by setPrice(5, ...).
	 */
	private final Map<Integer, Double> pricesByWindow = new HashMap<>();
	private final Map<Integer, Double> ratesByWindow = new HashMap<>();

	public Integer getCount(PfStockStatisticsBean.Type type) {
		return orZero(intsByType.get(type));
	}

	public Double getValue(PfStockStatisticsBean.Type type) {
		return orZero(doublesByType.get(type));
	}

	public Integer getLength(PfStockStatisticsBean.Type type) {
		return orZero(lengthsByType.get(type));
	}

	public Double getPrice(Integer period) {
		return orZero(pricesByWindow.get(period));
	}

	public Double getRate(Integer period) {
		return orZero(ratesByWindow.get(period));
	}

	public void setCount(PfStockStatisticsBean.Type type, Integer i) {
		intsByType.put(type, i);
	}

	public void setValue(PfStockStatisticsBean.Type type, Double d) {
		doublesByType.put(type, d);
	}

	public void setLength(PfStockStatisticsBean.Type type, Integer i) {
		lengthsByType.put(type, i);
	}

	public void setPrice(int period, Double d) {
		pricesByWindow.put(period, d);
	}

	public void setRate(int period, Double d) {
		ratesByWindow.put(period, d);
	}

	/**
	 * Separate Integer and Double overloads keep each getter's boxed return type while mapping
	 * null to the matching zero.
	 */
	private static Integer orZero(Integer i) {
		return i == null ? 0 : i;
	}

	private static Double orZero(Double d) {
		return d == null ? 0.0 : d;
	}
}
