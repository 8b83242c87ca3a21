/*
 * Pairs a nullable amount with a nullable boolean; EMPTY has both unset.
 */
package com.solvirix.riskNav.db.rdbms;

/** Holds values that are optional. */
public class OptionalValues {
  protected static final OptionalValues EMPTY = new OptionalValues( null, null );

  /**
   * Null means no value was given.
   */
  protected final Double amount;
  protected final Boolean flag;

  public OptionalValues( Double amount1, Boolean liquidate ) {
    amount = amount1;
    flag = liquidate;
  }
}
