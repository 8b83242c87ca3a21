/*
 * Builds a lookup table from each HedgeOrderErrorCode ordinal to a small 1-based index, so callers
 * can branch on that index.
 */
package com.solvirix.riskNav.driver;

import riskenv.IaTraderIf.HedgeOrderErrorCode;

class HedgeOrderErrorMapping {
  /**
   * Sized to the enum, so codes not listed below keep the default 0.
   */
  static final int[] errorCodeOrdinals = new int[HedgeOrderErrorCode.values().length];

  static {
    // NoSuchFieldError is swallowed so that a constant missing from the loaded enum leaves its
    // slot at 0 and class loading still succeeds.
    try {
      errorCodeOrdinals[HedgeOrderErrorCode.EMPTY_REQUEST.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      errorCodeOrdinals[HedgeOrderErrorCode.INVALID_SIZE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      errorCodeOrdinals[HedgeOrderErrorCode.INVALID_CONTRACT.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      errorCodeOrdinals[HedgeOrderErrorCode.USER_ABORT.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      errorCodeOrdinals[HedgeOrderErrorCode.INVALID_ACCOUNT.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
  }

}
