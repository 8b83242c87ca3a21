package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.Objects;

public class BetaScenarioGuiConfig
{
	/**
	 * Days per period: a week counts 5 trading days, a month 30.
	 */
	public enum Frequency {

	    /**
	     * param is the code parse matches. days times the period count gives the span: 3 WEEKLY
	     * periods are 15 days, 2 MONTHLY periods are 60.
	     */
	    DAILY ("D", 1), WEEKLY ("W", 5), MONTHLY ("M", 30);

	    private final String param;
	    private final int days;

	    Frequency (String param, int days) {
	      this.param = param;
	      this.days = days;
	    }

	    public String getParam() {
	        return param;
	    }

	    public int getDays() {
	      return days;
	   }

	    /**
	     * Unknown or null parameters fall back to DAILY rather than failing.
	     */
	    public static Frequency parse( String param ) {
	        // The first value whose code equals param wins; the codes are "D", "W" and "M".
	        for (Frequency value : Frequency.values()) {
	            if (Objects.equals( param, value.param )) {
	                return value;
	            }
	        }

	        // The fallback is BetaScenarioSelection's constant, so changing that default changes
	        // what parse returns for unknown codes.
	        return BetaScenarioSelection.DEFAULT_FREQUENCY;
	    }
	}

	/**
	 * How the beta scenario's dates are chosen: the default period, a date interval, or a horizon
	 * up to today.
	 */
	public enum ScenarioType {
		DEFAULT, DATE_INTERVAL, HORIZON
	}
}
