/*
 * Mutable price, volatility and interest-rate scenario identified by an int id, where id 0 means
 * that no scenario is applied. serialize writes "id;price;volatility;rate", and parse reads that
 * format back. parse returns the single shared EMPTY instance for null, malformed or zero-id
 * input.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.util.log.LogWriter;

public class PriceScenario {
	public static final PriceScenario EMPTY = new PriceScenario();

	private int id = 0;
	/**
	 * NaN marks price and volatility as unset; the text getters then return "NaN".
	 */
	private double price = Double.NaN;
	private double volatility = Double.NaN;
	private int rate= 0;


	public int getId() {
		return this.id;
	}

	public int getRate() {
		return rate;
	}

	public double getPrice() {
		return price;
	}

	public double getVolatility() {
		return volatility;
	}

	public String getRateText() {
		return rate + "";
	}

	public String getPriceText() {
		return price + "";
	}

	public String getVolatilityText() {
		return volatility + "";
	}

	public boolean isEmpty() {
		// Emptiness depends only on the id, so a scenario with id 0 is empty whatever its price,
		// volatility or rate.
		return this.id == 0;
	}

	/** No scenario is applied (the realtime one): the kind is unset, as the 001 twin MarketScenario.isKindUnset answers. */
	public boolean isKindUnset() {
		return isEmpty();
	}

	public void setRate(int value) {
		this.rate = value;
	}

	public void setPrice(double value) {
		this.price = value;
	}

	public void setVolatility(double value) {
		this.volatility = value;
	}

	public void setId(int value) {
		this.id = value;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(getClass().getName())
				.append("(")
				.append(id)
				.append(")")
				.append("[Price: ")
				.append(getPriceText())
				.append("; Volatility: ")
				.append(getVolatilityText())
				.append("; InterestRate: ")
				.append(getRateText())
				.append("]").toString();
	}

	public static String serialize(PriceScenario scenario) {
		StringBuilder sb = new StringBuilder();
		// Example: id 3, price 101.5, volatility 0.2 and rate 2 give "3;101.5;0.2;2". NaN is
		// written as "NaN", which Double.parseDouble accepts back.
		sb.append(scenario.id);
		sb.append(";");
		sb.append(scenario.price);
		sb.append(";");
		sb.append(scenario.volatility);
		sb.append(";");
		sb.append(scenario.rate);
		return sb.toString();
	}

	public static PriceScenario parse(String encoded) {
		if (encoded == null) {
			return EMPTY;
		}
		// String.split drops trailing empty fields, so "3;1.0;0.2;" yields three columns and is
		// rejected.
		String[] columns = encoded.split(";");
		if (columns.length != 4) {
			LogWriter.Warn(PriceScenario.class, new Object[]{"Invalid exported scenario", encoded});
			return EMPTY;
		}
		PriceScenario scenario = new PriceScenario();
		try {
			scenario.id = Integer.parseInt(columns[0]);

			if (scenario.id == 0) {
				// An id of 0 returns EMPTY at once, without parsing the other columns.
				return EMPTY;
			}
			scenario.price = Double.parseDouble(columns[1]);
			scenario.volatility = Double.parseDouble(columns[2]);
			scenario.rate = Integer.parseInt(columns[3]);
			return scenario;

		} catch (NumberFormatException e) {
			LogWriter.Warn(PriceScenario.class, new Object[]{"Invalid exported scenario", encoded});
			return EMPTY;
		}
	}
}
