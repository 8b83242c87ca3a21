package com.solvirix.riskNav.view.legend;

import org.jfree.data.xy.XYDataset;

/**
 * Dataset that also returns the value of a series at a given domain position.
 */
public interface PriceScanDataset extends XYDataset {

  /**
   * May return null when the series has no value at domainX.
   */
  Number valueAt(int series, double domainX);
}
