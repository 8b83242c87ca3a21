// Stand-in for the host's toolkit (com.ib.jolt): a volatility value with its unit. Not the host's code.
package com.ib.jolt.ref;

import java.io.Serializable;

/** A volatility held per year; daily figures are the yearly ones divided by sqrt(252 trading days). */
public final class Volatility implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum VolUnit {
        PerYear, PerDay
    }

    private static final double SQRT_TRADING_DAYS = Math.sqrt(252.0);

    public static final Volatility NAN = new Volatility(Double.NaN, false);

    private final double perYear;
    private final boolean priceBased;

    private Volatility(double perYear, boolean priceBased) {
        this.perYear = perYear;
        this.priceBased = priceBased;
    }

    public static Volatility ofVolatilityPerYear(double perYear) {
        return new Volatility(perYear, false);
    }

    public static boolean isValid(Volatility vol) {
        return vol != null && !Double.isNaN(vol.perYear) && !Double.isInfinite(vol.perYear);
    }

    public boolean isValid() {
        return isValid(this);
    }

    public static Volatility notNull(Volatility vol) {
        return vol == null ? NAN : vol;
    }

    public static double convertUnit(double value, VolUnit from, VolUnit to) {
        if (from == to) return value;
        return from == VolUnit.PerYear ? value / SQRT_TRADING_DAYS : value * SQRT_TRADING_DAYS;
    }

    public double getVol(VolUnit unit) {
        return convertUnit(perYear, VolUnit.PerYear, unit);
    }

    public boolean isPriceBased() {
        return priceBased;
    }

    @Override
    public String toString() {
        return Double.toString(perYear);
    }
}
