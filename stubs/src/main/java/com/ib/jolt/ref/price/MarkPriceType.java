// Stand-in for the host's toolkit (com.ib.jolt): the source of a mark price. Not the host's code.
package com.ib.jolt.ref.price;

public enum MarkPriceType {
    MARKET, TPS, THEORETICAL
}
