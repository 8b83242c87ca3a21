package com.solvirix.riskNav.model.olap;

/**
 * Sets of values; UNKNOWN is the fallback constant.
 */
public enum CT
{
   PRICE,
   VOLATILITY,
   INTERESTRATE,
   UNKNOWN
}
