// Stand-in for the host's toolkit (com.ib.jolt): a currency by its ISO code. Not the host's code.
package com.ib.jolt.ref.interest;

import java.io.Serializable;

/** A currency named by its three-letter code; equal when the codes are equal. */
public class Currency implements Comparable<Currency>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final Currency USD = new Currency("USD");

    private final String code;

    public Currency(String code) {
        if (code == null) throw new NullPointerException("currency code");
        this.code = code.trim().toUpperCase();
    }

    public String getCode() {
        return code;
    }

    @Override
    public int compareTo(Currency o) {
        return code.compareTo(o.code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Currency && ((Currency) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
