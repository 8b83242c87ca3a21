package com.solvirix.riskNav.model.olap;

/**
 * The risk matrix: its two axes are change types.
 */
public class RiskMatrixModel
{
   /**
    * Sets of values; UNKNOWN is the fallback constant.
    */
   public enum CT
   {
      /**
       * PRICE, VOLATILITY and INTERESTRATE are the change types an axis can take.
       */
      PRICE,
      VOLATILITY,
      INTERESTRATE,
      UNKNOWN
   }
}
