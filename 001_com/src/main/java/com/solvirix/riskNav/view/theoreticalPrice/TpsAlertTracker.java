package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.pivot.view.FontApplier;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.util.SortKeyed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

/**
 * Collects problem statuses from series and expiry selections and shows them as one combined
 * message on the chart's loading overlay.
 */
class TpsAlertTracker {
	/** Alert entries by view series index. */
	private final Map<Integer, Set<TpsAlertEntry>>		seriesAlerts = new HashMap<>();
	/** Status per expiry selection. */
	private final Map<ExpirySelector, TpsStatus>		objectStatuses = new HashMap<>();
	
	/** passed on to TpsStatus.getMessage */
	private final boolean							useHtml;
	private final ChartView				owner;
	


	public TpsAlertTracker(ChartView _owner, boolean _useHtml) {
		owner = _owner;
		useHtml = _useHtml;
	}


	void clearAll() {
		seriesAlerts.clear();
		objectStatuses.clear();
	}
	
	
	/** Changes status of given series and invokes a refresh */
	void setSeriesStatus(TpsStatus status, int viewSeriesIdx, String... seriesNames) {
		// OK clears every entry for the series; any other status replaces the whole set, so the
		// names passed here must be the complete list.
		if (status == TpsStatus.OK) 
			seriesAlerts.remove(viewSeriesIdx);
		else {
			// Linked so names keep the order in which they were given.
			Set<TpsAlertEntry> set = new LinkedHashSet<>();
			for (String s : seriesNames)
				set.add(new TpsAlertEntry(s, status));
			seriesAlerts.put(viewSeriesIdx, set);
		}
		refreshAlerts();
	}
	
	
	
	
	/** Updates expiry selection status and refreshes alerts */
	void setObjectStatus(TpsStatus status, ExpirySelector expirySelection) {
		// Keyed by selection, so a later status overwrites an earlier one for the same selection.
		if (status == TpsStatus.OK) 
			objectStatuses.remove(expirySelection);
		else
			objectStatuses.put(expirySelection, status);
		refreshAlerts();
	}
	
	
	
	/** Updates the owner's alert label and the aggregation lock according to status messages */
	private void refreshAlerts() {
		Map<TpsStatus, List<String>> grouped = groupByStatus();
		String html = buildHtml(grouped);

		// An empty string hides the fail label.
		owner.getLoadingOverlay().showFailLabel(!html.isEmpty(), html);
		
		// When aggregation is already locked and no item has the WILL_NOT_AGGREGATE status any
		// more, this call only unlocks it and returns.
		boolean lockAggregation = owner.isAggregationLocked();
		if (lockAggregation && grouped.get(TpsStatus.WILL_NOT_AGGREGATE).isEmpty()) {
			lockAggregation = false;
			owner.setAggregationLocked(lockAggregation);
			return;
		}
		
		// Locks aggregation when at least one item has the WILL_NOT_AGGREGATE status; relies on
		// groupByStatus having a list for that key.
		lockAggregation = grouped.get(TpsStatus.WILL_NOT_AGGREGATE).isEmpty();
		lockAggregation = ! lockAggregation;
		owner.setAggregationLocked(lockAggregation);
	}

	
	
	private String buildHtml(Map<TpsStatus, List<String>> grouped) {
		StringBuilder sb = new StringBuilder();
		for (Entry<TpsStatus, List<String>> entry : grouped.entrySet()) {
			TpsStatus status = entry.getKey();
			List<String> itemNames = entry.getValue();
			// Statuses with no items produce no paragraph, so all-OK state yields an empty string.
			if (itemNames.isEmpty())
				continue;
			sb.append("<p>");
			sb.append("<b>").append(status.getMessage(useHtml)).append("</b>");
			// Item names are listed only for statuses that ask for them; otherwise just the
			// message is shown.
			if (status.listSeries()) {
				sb.append("<ul>");
				for (String itemName : itemNames)
					sb.append("<li>").append(itemName).append("</li>");
				sb.append("</ul>");
			}
			sb.append("</p>");
		}
		
		String str = sb.toString();
		// The header and closing tags are added only around non-empty content, keeping an empty
		// result empty.
		if (!str.isEmpty())
			str = FontApplier.getHtmlHeader() + str + "</body></html>";
		return str;
	}

	

	/** Returns map of item names grouped by status. */
	private Map<TpsStatus, List<String>> groupByStatus() {
		/* one list of item names per problem status */
		Map<TpsStatus, List<String>>	grouped = new TreeMap<>();
		// Pre-filled with every problem status, so the lookups below and in refreshAlerts never
		// meet a missing key; an OK status here would have no list.
		for (TpsStatus status : TpsStatus.ALL_PROBLEMS)
			grouped.put(status, new LinkedList<String>());

		/* order by position in our legend list */
		List<TpsAlertEntry> allSeriesAlerts = new ArrayList<>();
		for (Set<TpsAlertEntry> set : seriesAlerts.values())
			allSeriesAlerts.addAll(set);
		// Sorted by legend index, so series names appear in legend order whatever the map order.
		Collections.sort(allSeriesAlerts, SortKeyed.comparator);
		
		for (TpsAlertEntry entry : allSeriesAlerts) {
			List<String> names = grouped.get(entry.getStatus());
			names.add(entry.getName());
		}
		
		// Expiry selections follow the series names, in hash map order.
		for (Entry<ExpirySelector, TpsStatus> entry : objectStatuses.entrySet()) {
			ExpirySelector expirySelection = entry.getKey();
			TpsStatus status = entry.getValue();
			String name = TheoreticalPriceDataset.describeExpiry(expirySelection);
			grouped.get(status).add(name);
		}
		return grouped;
	}

	
	
	/** Returns the status for the given price scan. */
	public static TpsStatus statusOf(PriceScan pscan) {
		// Identity comparison against the shared empty scan, not equals.
		if (pscan == BaseAggregationModel.NOT_AGGREGATED_SCAN)
			return TpsStatus.WILL_NOT_AGGREGATE;
		return TpsStatus.OK;
	}
	
	
	

	/** Returns the status for the given price set.
	 * @param underTps may be null */
	public static TpsStatus statusOfSet(TheoreticalPriceSet underTps) {
		// Each shared invalid set is matched by identity; null and any other set count as OK.
		if (underTps == BaseAggregationModel.CANNOT_AGGREGATE_TPS)
			return TpsStatus.CANNOT_AGGREGATE;
		if (underTps == BaseAggregationModel.MISSING_RATE_TPS)
			return TpsStatus.MISSING_CONVERSION_RATE;
		if (underTps == BaseAggregationModel.NOT_AGGREGATED_TPS)
			return TpsStatus.WILL_NOT_AGGREGATE;
		return TpsStatus.OK;
	}
}
