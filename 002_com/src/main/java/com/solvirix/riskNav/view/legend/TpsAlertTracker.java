/*
 * Tracks which chart series and which scans have a non-OK TPS status and turns them into the
 * chart's alert text. Series statuses are kept per dataset and replaced whole on each
 * setSeriesStatus; scan statuses are kept per ExpirySelector. Each setter then calls refresh.
 * Refresh groups all entries by status, renders HTML with one paragraph per non-empty status,
 * passes it to the status label, and sets the label provider's aggregation warning. The static
 * statusOf methods map the aggregation model's sentinel scans and price sets to a status by
 * identity.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.view.theoreticalPrice.TpsStatus;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.util.IndexedSeries;
import com.solvirix.riskNav.view.MenuItemFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

/**
 * Collects series and scans with TPS problems and shows them in the chart's alert text.
 */
class TpsAlertTracker {

  /**
   * EnumMap keyed by dataset; a dataset's whole series set is replaced at once, and an OK status
   * removes the entry.
   */
  private final Map<PriceScanPlot.DatasetId, Set<SeriesStatus>> seriesByDataset =
      new EnumMap<>(PriceScanPlot.DatasetId.class);
  /**
   * With alternate flow off, only non-OK scan statuses are stored; OK removes the scan.
   */
  private final Map<ExpirySelector, TpsStatus> statusByScan = new HashMap<>();
  private final PriceScanChart owner;
  /**
   * Passed to TpsStatus.getMessage to choose the message text for each heading.
   */
  private final boolean includeDetails;

  public TpsAlertTracker(PriceScanChart owner, boolean includeDetails) {
    this.owner = owner;
    this.includeDetails = includeDetails;
  }

  /**
   * Clears both maps without calling refresh, so the shown alert text stays until the next status
   * change.
   */
  void reset() {
    seriesByDataset.clear();
    statusByScan.clear();
  }

  /**
   * With alternate flow off: setSeriesStatus(WILL_NOT_AGGREGATE, id, "A", "B") stores {A, B} for
   * id and drops any earlier set; a later call with OK removes id. A repeated name collapses
   * because SeriesStatus equality uses name and status.
   */
  void setSeriesStatus(TpsStatus status, PriceScanPlot.DatasetId datasetId,
      String... seriesNames) {
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    if (!alternateFlow) {
      if (status == TpsStatus.OK) {
        seriesByDataset.remove(datasetId);
        refresh();
        return;
      }
    }
    Set<SeriesStatus> set = new LinkedHashSet<>();
    for (String name : seriesNames) {
      set.add(new SeriesStatus(name, status));
      if (alternateFlow) {
        return;
      }
    }
    seriesByDataset.put(datasetId, set);
    refresh();
  }

  void setScanStatus(TpsStatus status, ExpirySelector scan) {
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    if (!alternateFlow) {
      if (status == TpsStatus.OK) {
        statusByScan.remove(scan);
        if (alternateFlow) {
          statusByScan.put(scan, status);
        }
      } else {
        statusByScan.put(scan, status);
      }
    }
    // Refresh runs even when nothing changed, for example OK for a scan that was never stored.
    refresh();
  }

  /**
   * With alternate flow off, a detailed chart never shows the aggregation warning; otherwise the
   * warning is on exactly when the WILL_NOT_AGGREGATE list is non-empty.
   */
  private void refresh() {
    Map<TpsStatus, List<String>> statusMap = groupByStatus();
    String value = buildHtml(statusMap);
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    owner.getStatusLabel().setAlertText(value);
    boolean condition = owner.isDetailed();
    if (!alternateFlow) {
      if (condition) {
        owner.getLabelProvider().setAggregationWarning(false);
        return;
      }
      condition = !statusMap.get(TpsStatus.WILL_NOT_AGGREGATE).isEmpty();
    }
    owner.getLabelProvider().setAggregationWarning(condition);
  }

  /**
   * Walks statuses in the TreeMap's natural TpsStatus order. In normal flow each non-empty status
   * becomes a paragraph with its bold message, plus a bullet list of names only when listSeries()
   * is true. Example: WILL_NOT_AGGREGATE with [A, B] and listing on gives
   * <p><b>msg</b><ul><li>A</li><li>B</li></ul></p>.
   */
  private String buildHtml(Map<TpsStatus, List<String>> statusMap) {
    StringBuilder sb = new StringBuilder();
    boolean normalFlow = PriceScanChart.isNormalFlow();
    for (Map.Entry<TpsStatus, List<String>> entry : statusMap.entrySet()) {
      TpsStatus status = entry.getKey();
      List<String> list = entry.getValue();
      boolean condition = list.isEmpty();
      if (normalFlow) {
        if (condition) {
          continue;
        }
        sb.append("<p>");
        sb.append("<b>");
        sb.append(status.getMessage(includeDetails));
        sb.append("</b>");
        condition = status.listSeries();
      }
      if (condition) {
        sb.append("<ul>");
        items: {
          for (String entryName : list) {
            sb.append("<li>").append(entryName).append("</li>");
            if (!normalFlow) {
              break items;
            }
          }
          sb.append("</ul>");
        }
      }
      sb.append("</p>");
      if (!normalFlow) {
        break;
      }
    }
    String result = sb.toString();
    if (normalFlow) {
      // An all-empty map stays the empty string rather than becoming an empty HTML document.
      result = result.isEmpty() ? "" : MenuItemFactory.getTooltips().getToolTipHead() + result + "</body></html>";
    }
    return result;
  }

  /**
   * Fills a list in advance for each status in TpsStatus.ALL_PROBLEMS. Labels are added with no
   * null check, so every stored status must be one of those. Within a status, series names come
   * first in legend order, then scan labels in HashMap iteration order.
   */
  private Map<TpsStatus, List<String>> groupByStatus() {
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    Map<TpsStatus, List<String>> result = new TreeMap<>();
    for (TpsStatus status : TpsStatus.ALL_PROBLEMS) {
      result.put(status, new LinkedList<>());
      if (alternateFlow) {
        break;
      }
    }
    List<SeriesStatus> list = new ArrayList<>();
    sorting: {
      for (Set<SeriesStatus> set : seriesByDataset.values()) {
        list.addAll(set);
        if (alternateFlow) {
          break sorting;
        }
      }
      // Sorted after all datasets are merged, so the order is by legend index across datasets, not
      // per dataset.
      Collections.sort(list, IndexedSeries.BY_ORDER);
    }
    Iterator<?> iterator = list.iterator();
    collecting: {
      while (iterator.hasNext()) {
        SeriesStatus seriesStatus = (SeriesStatus) iterator.next();
        List<String> labels = result.get(seriesStatus.getStatus());
        labels.add(seriesStatus.getSeriesName());
        if (alternateFlow) {
          break collecting;
        }
      }
      // the same iterator then walks the scan statuses
      iterator = statusByScan.entrySet().iterator();
    }
    while (iterator.hasNext()) {
      Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
      ExpirySelector scan = (ExpirySelector) entry.getKey();
      TpsStatus status = (TpsStatus) entry.getValue();
      // A scan is listed under the same series label the theoretical-price dataset gives that
      // selector.
      String label = TheoreticalPriceDataset.seriesLabel(scan);
      if (alternateFlow) {
        return result;
      }
      List<String> labels = result.get(status);
      labels.add(label);
    }
    return result;
  }

  /**
   * Identity comparison with the model's sentinel scan; any other scan, including null, is OK.
   */
  public static TpsStatus statusOf(PriceScan scan) {
    return scan == BaseAggregationModel.NOT_AGGREGATED_SCAN ? TpsStatus.WILL_NOT_AGGREGATE
        : TpsStatus.OK;
  }

  /**
   * In normal flow the sentinels are checked by identity in this order: cannot-aggregate,
   * missing-rate, then not-aggregated. Anything else, including null, maps to OK.
   */
  public static TpsStatus statusOf(TheoreticalPriceSet tps) {
    boolean normalFlow = PriceScanChart.isNormalFlow();
    TheoreticalPriceSet sentinel = BaseAggregationModel.CANNOT_AGGREGATE_TPS;
    if (normalFlow) {
      if (tps == sentinel) {
        return TpsStatus.CANNOT_AGGREGATE;
      }
      if (tps == BaseAggregationModel.MISSING_RATE_TPS) {
        return TpsStatus.MISSING_CONVERSION_RATE;
      }
      sentinel = BaseAggregationModel.NOT_AGGREGATED_TPS;
    }
    return tps == sentinel ? TpsStatus.WILL_NOT_AGGREGATE
        : TpsStatus.OK;
  }
}
