package com.solvirix.riskNav.view.manualbeta;

/**
 * Describe a range of integers.
 */
class IntRange {

  private final int endValue;
  private final int startValue;


  /**
   * Create a new range with the given end values.
   * 
   * @param startValue the start of the range
   * @param endValue the end of the range
   */
  public IntRange(int startValue, int endValue) {
    this.startValue = startValue;
    this.endValue = endValue;
  }

  static int getEnd(IntRange range) {
    return range.endValue;
  }

  static int getStart(IntRange range) {
    return range.startValue;
  }

  static int rowOf(IntRange range) {
    return range.startValue;
  }

  static int columnOf(IntRange range) {
    return range.endValue;
  }
}
