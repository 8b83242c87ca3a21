package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Encapsulates a group of {@link Report}s for one named portfolio
 */
public class Portfolio {
	/**
	 * Keyed by portfolio name; every access goes through the synchronized static methods, which
	 * keep the map and each portfolio's name in step.
	 */
	private static final Map<String,Portfolio> portfolios = new HashMap<>();

	/** Get or create the portfolio for the given name and context */
	public static synchronized Portfolio getOrCreate(String portfolioName, ReportView context) {
		if (portfolioName == null)
			throw new NullPointerException("Portfolio name can't be null!");
		Portfolio portfolio = portfolios.get(portfolioName);
		if (portfolio == null) {
			portfolio = new Portfolio(portfolioName, context);
			portfolios.put(portfolioName, portfolio);
		}
		return portfolio;
	}

	/** Remove the portfolio identified by the supplied name */
	public static synchronized void remove(String portfolioName) {
		portfolios.remove(portfolioName);
	}

	/** Rename the portfolio */
	public static synchronized void rename(String oldName, String newName) {
		// Renaming to the same name would remove the entry and put it straight back, so it is
		// skipped.
		if (Objects.equals(oldName, newName))  return;
		Portfolio portfolio = portfolios.remove(oldName);
		// An unknown old name is ignored; an existing portfolio under newName is replaced by the
		// renamed one.
		if (portfolio == null)  return;
		portfolios.put(newName, portfolio);
		portfolio.name = newName;
		// Make sure each report knows the new name
		for (Map<ReportId,Report> map : portfolio.reports.values())
			for (Report r : map.values())
				r.setPortfolio(newName);
	}

	/** Clear all the stored portfolios */
	public static synchronized void clearAll() {
		portfolios.clear();
	}


	/**
	 * The per-tab maps are TreeMaps, so reports iterate in ReportId order.
	 */
	private final Map<TabCategory,SortedMap<ReportId,Report>> reports;
	private final ReportView context;
	/**
	 * Fixed when the portfolio is first created, so later changes in the context's state are not
	 * reflected here.
	 */
	private final Set<ReportColumnOption> flags;

	private String name = null;
	/** The report sharing in force: regular tabs share the equity reports, risk-by reports share one id. */
	private final Set<ReportHolder.SharedColumns> sharedColumns = EnumSet.noneOf(ReportHolder.SharedColumns.class);

	/** Private, use {@link #getOrCreate} to create */
	private Portfolio(String portfolioName, ReportView contextView) {
		reports = new EnumMap<>(TabCategory.class);
		name = portfolioName;
		context = contextView;

		// These are derived from the current state of the context
		Set<ReportColumnOption> f = new HashSet<>(3);
		if (context.isLoading())
			f.add(MiscFlag.REAL_PORTFOLIO);
		if (context.isEditable())
			f.add(MiscFlag.WHAT_IF);
		if (context.isSaved())
			f.add(MiscFlag.MULTI_ACCOUNT);
		if (context.isFiltered())
			f.add(MiscFlag.MULTI_CLEARING);
		flags = Collections.unmodifiableSet(f);
	}

	/** Add a new report */
	public void addReport(Report report, TraderPersonality traderPersonality) {
		if (report == null)
			return;
		TabCategory tab = report.getTabCategory();
		ReportId rptId = report.getReportId();
		// The stored report is rebuilt through the factory from the given report's tab and ID
		// rather than kept as passed, and it replaces any report already under that ID.
		Report copy = createReport(tab, traderPersonality, rptId );
		getReportMap(tab).put(rptId, copy);
	}

	/** Keeps <code>report</code> itself as the stored report of its tab and ID. */
	public void update(Report report) {
		if (report != null)
			getReportMap(report.getTabCategory()).put(report.getReportId(), report);
	}

	/** Return the report for the supplied tab and ID. Create it if it doesn't exist yet.
	 * Will return null if the report is not allowed */
	public Report getReport(TabCategory tabCat, ReportId rptId ) {
		// A disallowed ID returns null before any map is touched, so no empty tab map is created
		// for it.
		if (! rptId.isAllowed())
			return null;

		Map<ReportId,Report> map = getReportMap(tabCat);
		Report r = map.get(rptId);
		if (r == null) {
			r = createReport(tabCat, context.getTraderPersonality(), rptId );
			map.put(rptId, r);
		}
		return r;
	}

	/** The stored report of the given report's tab and ID; the report itself when its ID is not allowed. */
	public Report attach(Report report) {
		Report stored = getReport(report.getTabCategory(), report.getReportId());
		return stored == null ? report : stored;
	}

	public Set<ReportHolder.SharedColumns> getSharedColumns() {
		return Collections.unmodifiableSet(sharedColumns);
	}

	/** Removes <code>removeUs</code>, then adds <code>addUs</code>; true if the sharing changed. */
	public boolean updateSharedColumns(Set<ReportHolder.SharedColumns> addUs, Set<ReportHolder.SharedColumns> removeUs) {
		boolean changed = sharedColumns.removeAll(removeUs);
		boolean added = sharedColumns.addAll(addUs);
		return RiskMeasure.getControlFlag() != null ? changed : changed | added;
	}

	/** The stored report that <code>report</code> shares its columns with; <code>report</code> itself if there is none. */
	public Report getReference(Report report) {
		TabCategory category = resolveCategory(report.getTabCategory());
		Report result = getReport(category, resolveReportId(category, report.getReportId()));
		return RiskMeasure.getControlFlag() == null && result == null ? report : result;
	}

	/** The tab whose reports <code>category</code> shows: equity for a regular tab while regular tabs share. */
	public TabCategory resolveCategory(TabCategory category) {
		if (RiskMeasure.getControlFlag() == null && category.isRegularProductCategoryTab() && sharedColumns.contains(ReportHolder.SharedColumns.RegularTabs))
			return TabCategory.Equity;
		return category;
	}

	/** The report id stored for <code>reportId</code>: one risk-by report per tab while risk-by reports share. */
	public ReportId resolveReportId(TabCategory category, ReportId reportId) {
		if (RiskMeasure.getControlFlag() == null && reportId.isRiskByReport() && sharedColumns.contains(ReportHolder.SharedColumns.RiskByReports))
			return category == TabCategory.Bond ? ReportId.RISK_BY_ISSUER : ReportId.RISK_BY_UNDERLYING;
		return reportId;
	}

	public void clearReports() {
		reports.clear();
	}

	/** Update the measures of the reports for the tab.
	 * If overwrite is true, configurable reports are updated from the latest defaults,
	 * otherwise, hidden measures are removed from the stored measures. */
	public void updateReports(TabCategory tabCat, boolean overwrite ) {
		// this is also where we do fix-ups of stored report measures
		TraderPersonality traderPersonality = context.getTraderPersonality();

		for (Report info : getReportMap(tabCat).values()) {
			ReportId rptId = info.getReportId();
			// With overwrite, only hidden measures that are also defaults are added to the current
			// measures; if none are, the report is left unchanged.
			if (rptId.isConfigurable() && overwrite) {
				EnumSet<RiskMeasure> set = EnumSet.copyOf( OlapViewDefaults.getDefaultMeasures(tabCat, rptId, traderPersonality, true) );	//  copy so that we don't modify the persistent set
				set.retainAll(HiddenMeasures.getHiddenMeasures());	// keep only the hidden default measures
				if (! set.isEmpty()) {
					set.addAll( info.getMeasureSetCopy() );
					info.setMeasures(set);
				}
			}
			else {
				Set<RiskMeasure> set = EnumSet.copyOf( info.getMeasureSetCopy() );	//  copy so that we don't modify the persistent set
				// The report is only touched when some hidden measure was actually removed;
				// removing every measure falls back to the non-overwrite defaults rather than
				// storing an empty set.
				if (set.removeAll( HiddenMeasures.getHiddenMeasures() )) {	// remove any hidden measures
					if (set.isEmpty()) {
						set = OlapViewDefaults.getDefaultMeasures(tabCat, rptId, traderPersonality, false);	// fall back to the defaults
					}
					info.setMeasures(set);
				}
			}
		}
	}

	/** Return an existing report map or create an empty one */
	private SortedMap<ReportId,Report> getReportMap(TabCategory tabCat) {
		SortedMap<ReportId,Report> map = reports.get(tabCat);
		if (map == null) {
			map = new TreeMap<>();
			reports.put(tabCat, map);
		}
		return map;
	}


	/** Create and return the report model object for the report Id and tab Category */
	private Report createReport(TabCategory tabCat, TraderPersonality traderPersonality, ReportId rptId) {
		// Beta weighted portfolios carry an extra flag
		Set<ReportColumnOption> f = flags;
		// The shared unmodifiable flags are copied before adding, so the extra flag applies only
		// to this report and never to the portfolio's set.
		if (context.isVisible()) {
			f = new HashSet<>(flags);
			f.add(MiscFlag.BETA_WEIGHTED_PORTFOLIO);
		}
		return ReportFactory.createReport(name, tabCat, traderPersonality, rptId, f);
	}
}
