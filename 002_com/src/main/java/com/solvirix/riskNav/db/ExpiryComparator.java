/*
 * Orders expiries chronologically by comparing their eight-digit YYYYMMDD strings, which sort
 * lexicographically in date order.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.time.Expiry;

import java.util.Comparator;

final class ExpiryComparator implements Comparator<Expiry> {
  @Override
  public int compare(Expiry ex1, Expiry ex2) {
    String mex1 = ex1.toYYYYMMDD();
    String mex2 = ex2.toYYYYMMDD();
    return mex1.compareTo(mex2);
  }
}
