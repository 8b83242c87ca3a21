// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.BriefMarginReport, the host's margin report of a portfolio: totals, exchange rates and the segments with their class groups.
package com.ib.risknav.odm.briefmargin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ib.jolt.ref.interest.Currency;

public class BriefMarginReport {

	private final String xml;
	private final String name;
	private final String description;
	private final String timeStamp;
	private final boolean snapshot;
	private final boolean valid;
	private final Currency baseCurrency;
	private final double baseToUsd;
	private final int excludedConidCount;
	private final MarginBean totalMargin;
	private final Map<Currency, Double> toUsd = new HashMap<>();
	private final List<Segment> segments = new ArrayList<>();

	public BriefMarginReport(String xml, String name, String description, String timeStamp, boolean snapshot, boolean valid, Currency baseCurrency,
			double baseToUsd, int excludedConidCount, MarginBean totalMargin) {
		this.xml = xml;
		this.name = name;
		this.description = description;
		this.timeStamp = timeStamp;
		this.snapshot = snapshot;
		this.valid = valid;
		this.baseCurrency = baseCurrency;
		this.baseToUsd = baseToUsd;
		this.excludedConidCount = excludedConidCount;
		this.totalMargin = totalMargin;
	}

	void putRate(Currency currency, double rateToUsd) {
		toUsd.put(currency, rateToUsd);
	}

	void add(Segment segment) {
		segments.add(segment);
	}

	/** The report as the server sent it. */
	public String getXML() {
		return xml;
	}

	public String getName() {
		return name;
	}

	public String getDscription() {
		return description;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	/** Whether the report was taken for a saved study rather than the live portfolio. */
	public boolean isSnapshot() {
		return snapshot;
	}

	public boolean isValid() {
		return valid;
	}

	public Currency getBaseCurrency() {
		return baseCurrency;
	}

	/** US dollars for one unit of the base currency. */
	public double getBaseToUsdExchangeRate() {
		return baseToUsd;
	}

	/** US dollars for one unit of a currency (NaN if the report has no rate). */
	public double getToUsdExhcangeRate(Currency currency) {
		if (currency != null && currency.equals(baseCurrency)) return baseToUsd;
		Double r = toUsd.get(currency);
		return r == null ? Double.NaN : r;
	}

	/** The number of the portfolio's contracts the margin left out. */
	public int getExcludedConidCount() {
		return excludedConidCount;
	}

	public MarginBean getTotalMargin() {
		return totalMargin;
	}

	public List<Segment> getSegments() {
		return Collections.unmodifiableList(segments);
	}

	public Segment getSegmentByName(String name) {
		for (Segment s : segments) {
			if (s.getName().equals(name)) return s;
		}
		return null;
	}
}
