// Stand-in for the host's toolkit (com.ib.jolt): an expiry date. Not the host's code; written from the plug-in's calls.
package com.ib.jolt.ref.time;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An expiry day held as YYYYMMDD. SPOTEXPIRY (no expiry, today's spot) orders before every date and
 * PERPETUAL (never expires) after every date; their YYYYMMDD forms keep that order as text too.
 */
public final class Expiry implements Comparable<Expiry>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final Expiry SPOTEXPIRY = new Expiry(0);
    public static final Expiry PERPETUAL = new Expiry(99991231);

    private final int yyyymmdd;

    private Expiry(int yyyymmdd) {
        this.yyyymmdd = yyyymmdd;
    }

    /** The day of the calendar (its year, month and day). */
    public Expiry(Calendar cal) {
        this(cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH));
    }

    /** Parses YYYYMMDD (or YYYYMM, taken as the first of the month). */
    public static Expiry valueOf(String s) {
        String t = s.trim();
        if (t.length() == 6) t = t + "01";
        if (t.length() != 8) throw new IllegalArgumentException("not a YYYYMMDD expiry: " + s);
        int v = Integer.parseInt(t);
        if (v == SPOTEXPIRY.yyyymmdd) return SPOTEXPIRY;
        if (v == PERPETUAL.yyyymmdd) return PERPETUAL;
        int month = v / 100 % 100, day = v % 100;
        if (month < 1 || month > 12 || day < 1 || day > 31) throw new IllegalArgumentException("not a date: " + s);
        return new Expiry(v);
    }

    public String toYYYYMMDD() {
        return String.format("%08d", yyyymmdd);
    }

    /** Style 1: year, month and day joined by the separator (e.g. 2024-03-15); the special expiries print their names. */
    public String print(int style, String separator) {
        if (this.equals(SPOTEXPIRY)) return "Spot";
        if (this.equals(PERPETUAL)) return "Perpetual";
        String y = String.format("%04d", yyyymmdd / 10000), m = String.format("%02d", yyyymmdd / 100 % 100),
                d = String.format("%02d", yyyymmdd % 100);
        return style == 1 ? y + separator + m + separator + d : m + separator + d + separator + y;
    }

    /** The day as a calendar at midnight, local time; the spot expiry gives today. */
    public Calendar cal() {
        Calendar c = Calendar.getInstance();
        if (!equals(SPOTEXPIRY)) {
            c.clear();
            c.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100);
        }
        return c;
    }

    @Override
    public int compareTo(Expiry o) {
        return Integer.compare(yyyymmdd, o.yyyymmdd);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Expiry && ((Expiry) o).yyyymmdd == yyyymmdd;
    }

    @Override
    public int hashCode() {
        return yyyymmdd;
    }

    @Override
    public String toString() {
        return toYYYYMMDD();
    }
}
