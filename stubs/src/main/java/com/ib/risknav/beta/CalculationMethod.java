// Stand-in for the host's risk-navigator payloads: com.ib.risknav.beta.CalculationMethod, how the host computes betas: over a date period or a horizon back from today.
package com.ib.risknav.beta;

import java.util.Date;

import com.ib.jolt.ref.time.TimeUnit;

public class CalculationMethod {

	private final Date startDate;
	private final Date endDate;
	private final Integer relativeHorizon;
	private final TimeUnit timeUnit;
	private final String frequencyParam;

	private CalculationMethod(Date startDate, Date endDate, Integer relativeHorizon, TimeUnit timeUnit, String frequencyParam) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.relativeHorizon = relativeHorizon;
		this.timeUnit = timeUnit;
		this.frequencyParam = frequencyParam;
	}

	public static CalculationMethod createDatePeriodCalculationMethod(Date startDate, Date endDate, String frequencyParam) {
		return new CalculationMethod(startDate, endDate, null, null, frequencyParam);
	}

	public static CalculationMethod createRelativeHorizonCalculationMethod(Integer horizon, TimeUnit timeUnit, String frequencyParam) {
		return new CalculationMethod(null, null, horizon, timeUnit, frequencyParam);
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Integer getRelativeHorizon() {
		return relativeHorizon;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	public String getFrequencyParam() {
		return frequencyParam;
	}

	/** period:start-end:frequency or horizon:n unit:frequency, with times in milliseconds. */
	public String serialize() {
		if (relativeHorizon != null) return "horizon:" + relativeHorizon + " " + timeUnit + ":" + frequencyParam;
		return "period:" + (startDate == null ? "" : startDate.getTime()) + "-" + (endDate == null ? "" : endDate.getTime()) + ":" + frequencyParam;
	}

	@Override
	public String toString() {
		return serialize();
	}
}
