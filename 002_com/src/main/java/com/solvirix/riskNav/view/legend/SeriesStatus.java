/*
 * Value object pairing a series name with its TpsStatus; sets of these are kept per dataset.
 * getOrder supplies the name's legend index, which the alert tracker uses to sort. Equality and
 * the hash cached at construction both use the name and the status, so duplicate pairs collapse in
 * a set. In normal flow the constructor throws NullPointerException for a null name or for a name
 * without a legend index; otherwise order stays null.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.theoreticalPrice.TpsStatus;
import com.solvirix.riskNav.util.IndexedSeries;

import java.util.Objects;

/**
 * A named pair of a series and its TPS status.
 */
class SeriesStatus implements IndexedSeries {

  private final TpsStatus status;
  private final String seriesName;
  private final int hash;
  private final Integer order;

  public SeriesStatus(String seriesName, TpsStatus status) {
    boolean normalFlow = PriceScanChart.isNormalFlow();
    this.seriesName = seriesName;
    this.status = status;
    if (normalFlow) {
      if (seriesName == null) {
        throw new NullPointerException("Constructor argument 'name' shouldn't be null");
      }
      order = PlotLegend.getLegendIndex(seriesName);
      if (order == null) {
        throw new NullPointerException("Computed value 'order_' shouldn't be null");
      }
    } else {
      order = null;
    }
    // Computed once from the two final fields, matching what equals compares.
    hash = Objects.hash(this.seriesName, this.status);
  }

  @Override
  public Integer getOrder() {
    return order;
  }

  public String getSeriesName() {
    return seriesName;
  }

  public TpsStatus getStatus() {
    return status;
  }

  @Override public int hashCode() {
    return hash;
  }

  /**
   * In normal flow the checks run in this order: identity, null, exact class match, then name and
   * status.
   */
  @Override public boolean equals(Object obj) {
    boolean normalFlow = PriceScanChart.isNormalFlow();
    Object other = this;
    if (normalFlow) {
      if (this == obj) {
        return true;
      }
      other = obj;
    }
    if (other == null) {
      return false;
    }
    Object candidate = getClass();
    if (normalFlow) {
      if (candidate != obj.getClass()) {
        return false;
      }
      candidate = obj;
    }
    SeriesStatus rhs = (SeriesStatus) candidate;
    boolean equal = Objects.equals(seriesName, rhs.seriesName);
    if (normalFlow) {
      if (!equal) {
        return false;
      }
      equal = Objects.equals(status, rhs.status);
    }
    return equal;
  }
}
