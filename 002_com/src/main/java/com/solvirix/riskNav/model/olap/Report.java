/*
 * Holds the state of one risk report (which measures are shown and in what order, the sort, the
 * account scope and the display flags) and turns it into a PivotQuery whose column, row and slicer
 * parts refreshQueries rebuilds. The state is saved with toProperties and restored with load,
 * which reads version, measures, sorting, subclass extras and dimensions in that order, then
 * rebuilds the query and clears the changed flag. Most measure edits that take effect end in
 * onMeasuresChanged, which marks the report changed and drops a sort whose measure is no longer
 * shown. Subclasses supply the column query, row spec, slicer details and extra saved state
 * through the abstract hooks.
 */
package com.solvirix.riskNav.model.olap;

import static com.ib.risknav.gui.VisibilityList.MoveDirection.DECREMENT;
import static com.ib.risknav.gui.VisibilityList.MoveDirection.INCREMENT;
import static com.solvirix.riskNav.model.olap.RiskMeasure.DECR_PLOT_DATA_MEASURES;
import static com.solvirix.riskNav.model.olap.RiskMeasure.INCR_PLOT_DATA_MEASURES;
import static com.solvirix.riskNav.model.olap.RiskMeasure.NOT_FOR_MULTIPLE_ACCOUNTS;
import static com.solvirix.riskNav.model.olap.RiskMeasure.ONLY_FOR_REAL_REPORTS;
import static com.solvirix.riskNav.model.olap.RiskMeasure.ONLY_FOR_WHAT_IF_REPORTS;
import static com.solvirix.riskNav.model.olap.RiskMeasure.PLOT_DATA_MEASURES;

import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.gui.VisibilityList;
import com.ib.risknav.gui.VisibilityList.MoveDirection;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.query.PivotQuery;
import com.solvirix.pivot.util.PivotOptions;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.util.MeasureSortSpec;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskFeedCompatibility;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.SortSpec;
import com.solvirix.riskNav.view.analysis.NumberParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/***************************************************************************
 * Base class of a risk report: keeps the order and visibility of the
 * {@link RiskMeasure}s, the sorting and the selection, and builds the MDX
 * query of the report.
 ***************************************************************************/
public abstract class Report {
  /**
   * Value of a measure key in settings without positions that makes the measure visible;
   * applyMeasureSettings hides the measure for any other non-numeric value.
   */
  private static final String TRUE_VALUE = "true";
  /**
   * Prefix of the per-measure property keys; toPropertyKey joins it with the measure's export
   * name.
   */
  private static final String RM_PREFIX = "_rm.";
  private static final String SORTING_KEY = "sorting";
  /**
   * Key under which writeVersion stores the version number and readVersion reads it back.
   */
  private static final String VERSION_KEY = "report.version";

  /**
   * A loaded version below VERSION_2 makes readDimensions also derive the strategy flag from the
   * multi-account and customized flags.
   */
  public static final int VERSION_1 = 1;
  public static final int VERSION_2 = 2;
  public static final int DEFAULT_VERSION = VERSION_2;

  /**
   * Picks the measures the report can hold, through OlapViewDefaults, and the caption getTitle
   * shows.
   */
  private final TabCategory category;
  private final ReportId reportId;

  /**
   * Set by markChanged whenever a setter or measure edit really changes something; cleared by
   * clearChanged and at the end of load.
   */
  private boolean changed = false;
  /**
   * Decides what setQueryString does and whether resetQuery does anything; it becomes true once a
   * handed-in query text equals the current query text.
   */
  private boolean queryBuilt = false;

  /**
   * Holds the loaded version only while load runs, so readExtra and readDimensions can see it;
   * load sets it back to DEFAULT_VERSION afterwards, so later saves write the default.
   */
  private int version = DEFAULT_VERSION;

  // query options
  private PivotQuery query = new PivotQuery();
  /**
   * The constructor replaces this null with a fresh PivotOptions, so getPivotOptions returns a
   * value unless setPivotOptions stores null.
   */
  private PivotOptions pivotOptions = null;

  // layout information
  private int position = -1;
  /**
   * The five flags below come from the constructor flags and never change; allowMultiAccount is
   * the changeable counterpart of multiAccount.
   */
  private final boolean breakHierarchyOnSort;
  private final boolean whatIf;
  private final boolean multiAccount;
  private final boolean multiClearing;
  private final boolean firstRowFixable;

  // report selection parameters
  private AccountScope selection = AccountScope.ALL;
  /**
   * Counts only in needsAggregation, together with the multi-clearing flag and an aggregated
   * clearing selection.
   */
  private boolean rowsVisible = true;
  private boolean allowMultiAccount = false;
  private boolean customized = false;
  private boolean hasStrategy = false;
  private boolean longShort = false;

  protected boolean enabled = false;

  /**
   * When not null, buildMdxFilter adds a Currency member with this name to the slicer.
   */
  private String currency = null;
  /**
   * getMdx returns null while this is null; buildMdxFilter appends it as a Portfolio member when
   * the subclass reports a portfolio filter.
   */
  private String portfolioName = null;

  /**
   * Holds every measure of the category and, as a subset, the visible ones in display order;
   * allItems gives the first, contains and visibleOrder the second.
   */
  private final RiskMeasureVisibilityList measureOrder;
  /**
   * Passed to MeasureRegistry to choose which plot measures stand in for the plot-data block;
   * changing it marks nothing changed.
   */
  private final Set<RiskMeasure> selectedMeasures = EnumSet.noneOf(RiskMeasure.class);
  /**
   * SortSpec.EMPTY means no sort; a sort whose measure is hidden is reset by updateSortState.
   */
  private SortSpec sortState = SortSpec.EMPTY;

  /** Key (or reason) of the reset the next scheduled refresh makes. */
  private String resetKey;

  /** Lazily computed identification string; see {@link #toString()}. */
  private String description;

  /***************************************************************************
   * Creates a new report.
   * 
   * @param category The tab this report appears on (see {@link TabCategory}).
   * @param reportId The report identity, see {@link ReportId}.
   * @param flags The report's flags, see {@link MiscFlag}.
   ***************************************************************************/
  protected Report(TabCategory category, ReportId reportId, Set<? extends ReportColumnOption> flags) {
    // category must be assigned before createMeasureOrder runs below, because that method reads
    // it.
    this.category = category;
    this.reportId = reportId;
    pivotOptions = new PivotOptions();
    // Both axes start non-empty; updateColumnQuery later copies the column flag from the subclass
    // query.
    query.setRowsNonEmpty(true);
    query.setColumnsNonEmpty(true);

    // Only these five MiscFlag values are read here; other options in the set are left to
    // subclasses.
    whatIf = flags.contains(MiscFlag.WHAT_IF);
    multiAccount = flags.contains(MiscFlag.MULTI_ACCOUNT);
    multiClearing = flags.contains(MiscFlag.MULTI_CLEARING);
    firstRowFixable = flags.contains(MiscFlag.FIRST_ROW_FIXABLE);
    breakHierarchyOnSort = flags.contains(MiscFlag.BREAK_HIERARCHY_ON_SORT);

    measureOrder = createMeasureOrder();

    // allowMultiAccount starts equal to the fixed flag and can be changed later;
    // usesMultiAccount uses either.
    allowMultiAccount = multiAccount; // by default enable multi-account
  }

  protected RiskMeasureVisibilityList getMeasureOrder() {
    return measureOrder;
  }

  /**
   * Builds a list over all measures of the category; the constructor and createOrderFor each use
   * it, and the constructor's list is the report's only one.
   */
  private RiskMeasureVisibilityList createMeasureOrder() {
    return new RiskMeasureVisibilityList(OlapViewDefaults.getMeasures(category));
  }

  public void setEnabled(boolean state) {
    enabled = state;
  }

  public final int getVersion() {
    return version;
  }

  private void writeVersion(Properties props) {
    props.put(VERSION_KEY, String.valueOf(version));
  }

  private void readVersion(Properties props) {
    // The VERSION_KEY value, or null when absent, goes to NumberParser; a version of 0 counts as
    // older than VERSION_2 in readDimensions.
    int parsed = NumberParser.parseInt(props.getProperty(VERSION_KEY, null));
    // Integer.MAX_VALUE is taken as "no version"
    version = parsed != Integer.MAX_VALUE ? parsed : 0;
  }

  private void resetVersion() {
    version = DEFAULT_VERSION;
  }

  /**
   * Writes version, measure positions, sorting, subclass extras and dimension flags in that order;
   * a later writer using an earlier key replaces that entry.
   */
  public final Properties toProperties() {
    Properties props = new Properties();
    writeVersion(props);
    writeMeasureOrder(props);
    writeSorting(props);
    writeExtra(props);
    writeDimensions(props);
    return props;
  }

  /**
   * readDimensions reads these two flags back with DimensionSelection.isStored.
   */
  protected void writeDimensions(Properties props) {
    DimensionSelection.storeFlag(props, Dimension.LONG_SHORT, isLongShort());
    DimensionSelection.storeFlag(props, Dimension.STRATEGY, hasStrategy());
  }

  /**
   * The text written here is read back by MeasureSortSpec.parse in readSorting.
   */
  private void writeSorting(Properties props) {
    props.put(SORTING_KEY, sortState.toString());
  }

  protected abstract void writeExtra(Properties props);

  /**
   * The saved number is the index in allOrder, which includes hidden measures, so values can have
   * gaps: with allOrder [A, B, C] and only A and C visible, A gets 0 and C gets 2; B gets no key
   * and is hidden again on load.
   */
  private void writeMeasureOrder(Properties props) {
    List<RiskMeasure> order = measureOrder.allOrder();
    for (int i = 0, e = order.size(); i < e; ++i) {
      RiskMeasure m = order.get(i);
      if (measureOrder.contains(m)) {
        props.put(toPropertyKey(m), String.valueOf(i));
      }
    }
  }

  public List<RiskMeasure> getVisibleOrder() {
    return measureOrder.visibleOrder();
  }

  /**
   * null gives false; otherwise the measure decides, given the current list.
   */
  public boolean isRemovable(RiskMeasure toRemove) {
    return toRemove != null && toRemove.canBeRemoved(measureOrder);
  }

  public final void load(Properties props, TraderPersonality personality) throws OlapException {
    readVersion(props);

    // Measures load after readVersion but before sorting, extras and dimensions; the personality
    // fallback inside may mark the report changed, which the final clearChanged undoes.
    loadMeasures(props, personality);

    readSorting(props);
    readExtra(props);
    readDimensions(props);
    // Runs after every read step, so each of them saw the loaded version.
    resetVersion(); // use default version

    refreshQueries();
    // Last, because refreshQueries and the measure updates above may have marked the report
    // changed.
    clearChanged(); // just loaded
  }

  /**
   * Version 2 or later, or a feed without partitions, keeps the stored flags as they are; only
   * older settings with partitions also turn strategy on when multi-account or customized is set,
   * e.g. version 1, stored strategy false, customized true gives hasStrategy true. readExtra runs
   * first, so flags it restores count here.
   */
  protected void readDimensions(Properties props) {
    longShort = DimensionSelection.isStored(props, Dimension.LONG_SHORT);
    hasStrategy = DimensionSelection.isStored(props, Dimension.STRATEGY);

    if (getVersion() >= VERSION_2) {
      return;
    }
    if (!RiskFeedCompatibility.hasPartitions()) {
      return;
    }

    // before version 2 the strategy follows multi-account and customized reports
    hasStrategy = hasStrategy || allowMultiAccount || customized;
  }

  /**
   * A missing key hands null to MeasureSortSpec.parse.
   */
  private void readSorting(Properties props) {
    sortState = MeasureSortSpec.parse(props.getProperty(SORTING_KEY));
  }

  protected abstract void readExtra(Properties props) throws OlapException;

  /**
   * Per-measure keys take precedence; without any, the subclass format in applyState is used. An
   * OlapException from either path, such as a result with no visible measure, falls back to the
   * personality defaults with no flags, so not beta-weighted.
   */
  private void loadMeasures(Properties props, TraderPersonality personality) {
    try {
      if (hasMeasureKeys(props)) {
        applyMeasureSettings(props);
      } else {
        applyState(props);
      }
    }
    catch (OlapException legacy) {
      // replaceMeasures ignores an empty default set, so the order then stays as the failed
      // attempt left it.
      applyPersonality(personality, Collections.<ReportColumnOption>emptySet());
    }
  }

  /**
   * One matching key is enough; only allowed measures are checked, so keys of disallowed measures
   * alone send loading to applyState.
   */
  private boolean hasMeasureKeys(Properties props) {
    for (RiskMeasure m : getAvailableMeasures()) {
      if (props.containsKey(toPropertyKey(m))) {
        return true;
      }
    }
    return false;
  }

  /**
   * A numeric value sets the measure's position, TRUE_VALUE makes it visible, and any other or
   * missing value hides it.
   */
  private void applyMeasureSettings(Properties props) throws OlapException {
    boolean hasPositions = true;
    for (RiskMeasure m : getAvailableMeasures()) {
      String settings = props.getProperty(toPropertyKey(m));
      Integer position = parseIntOrNull(settings);
      if (position != null) {
        // Any numeric value clears the flag, so the rebuild below runs only for settings made
        // entirely of non-numeric values.
        hasPositions = false;
        measureOrder.setPosition(m, position);
      } else {
        if (TRUE_VALUE.equals(settings)) {
          measureOrder.add(m);
        } else {
          measureOrder.remove(m);
        }
      }
    }
    // Throwing here lets loadMeasures fall back to the personality defaults instead of leaving an
    // empty report.
    if (measureOrder.isEmpty()) {
      throw new OlapException();
    }
    // The visible measures are added to a list built over getDefaultMeasures, and measureOrder is
    // updated from that list.
    if (hasPositions) {
      // fix order
      RiskMeasureVisibilityList temp = new RiskMeasureVisibilityList(getDefaultMeasures());
      temp.addAll(measureOrder);
      measureOrder.updateFrom(temp);
    }
  }

  /**
   * Of the flags only BETA_WEIGHTED_PORTFOLIO is read; an empty measure set leaves the order
   * unchanged.
   */
  protected final void applyPersonality(TraderPersonality personality, Set<? extends ReportColumnOption> flags) {
    replaceMeasures(getMeasuresFor(personality,
        flags.contains(MiscFlag.BETA_WEIGHTED_PORTFOLIO)));
  }

  /**
   * Returns null for missing or non-numeric text: "3" gives 3, "true" gives null.
   */
  private static Integer parseIntOrNull(String txt) {
    try {
      return Integer.parseInt(txt);
    }
    catch (NumberFormatException ignore) {
      return null;
    }
    catch (NullPointerException ignore) {
      return null;
    }
  }

  /**
   * Allowed measures among everything the list can hold, as a read-only set over a fresh copy.
   */
  protected final Set<RiskMeasure> getAvailableMeasures() {
    Set<RiskMeasure> all = EnumSet.copyOf(measureOrder.allItems());
    return Collections.unmodifiableSet(filterAllowed(all));
  }

  /**
   * The intersection of the category's measures and the personality defaults, minus disallowed
   * ones; the returned set is a new modifiable EnumSet.
   */
  public final Set<RiskMeasure> getMeasuresFor(TraderPersonality personality, boolean betaWeighted) {
    Set<RiskMeasure> allMeasures = EnumSet.copyOf(OlapViewDefaults.getMeasures(category));
    allMeasures.retainAll(OlapViewDefaults.getDefaultMeasures(category, reportId,
        personality, betaWeighted));
    return filterAllowed(allMeasures);
  }

  /**
   * Builds a separate list with the allowed defaults made visible; this report's own order is not
   * touched.
   */
  public final RiskMeasureVisibilityList createOrderFor(TraderPersonality personality, boolean betaWeighted) {
    RiskMeasureVisibilityList order = createMeasureOrder();
    order.addAll(filterAllowed(EnumSet.copyOf(OlapViewDefaults.getDefaultMeasures(category, reportId, personality, betaWeighted))));
    return order;
  }

  /**
   * Removes disallowed measures in place and returns the same collection, so callers must pass a
   * modifiable one.
   */
  private <C extends Collection<RiskMeasure>> C filterAllowed(C measures) {
    for (Iterator<RiskMeasure> iterator = measures.iterator(); iterator.hasNext();) {
      RiskMeasure rm = iterator.next();
      if (!isMeasureAllowed(rm)) iterator.remove();
    }
    return measures;
  }

  protected abstract void applyState(Properties props) throws OlapException;

  public abstract boolean supportsCustomization();

  protected abstract boolean hasPortfolioFilter();

  public abstract String getReportName();

  protected abstract void appendDetails(StringBuilder sb);

  protected abstract PivotQuery buildQuery();

  // constructs row query
  protected abstract String getRowSpec();

  public abstract List<String> getFieldNames();

  /**
   * Plot-data measures collapse into one block at the first one's place, filled from
   * MeasureRegistry for the selected measures: visible [A, P1, B, P2] gives [A, plot measures...,
   * B].
   */
  public List<RiskMeasure> getOrderedMeasures() {
    final List<RiskMeasure> res = new ArrayList<RiskMeasure>();
    boolean plotAdded = false;
    for (RiskMeasure rm : getVisibleOrder()) {
      if (PLOT_DATA_MEASURES.contains(rm)) {
        if (!plotAdded) {
          res.addAll(MeasureRegistry.getPlotMeasures(this, selectedMeasures));
          plotAdded = true;
        }
      } else {
        res.add(rm);
      }
    }
    return res;
  }

  protected abstract List<RiskMeasure> getDefaultMeasures();

  /***************************************************************************
   * Updates the order and visibility of the measures according to the
   * given list and marks the report as changed. Measures that are not
   * allowed are ignored.
   * 
   * @param filter The measures to apply.
   ***************************************************************************/
  public void setMeasureVisibility(VisibilityList<RiskMeasure> filter) {
    // Disallowed measures are removed from a copy, so the caller's list keeps them.
    VisibilityList<RiskMeasure> valid = filterVisible(filter);
    measureOrder.updateFrom(valid);
    onMeasuresChanged();
  }

  /**
   * Returns the argument itself when every entry is allowed and a copy otherwise; the copy is made
   * before the first removal, so iterating over filter is not disturbed.
   */
  private VisibilityList<RiskMeasure> filterVisible(VisibilityList<RiskMeasure> filter) {
    VisibilityList<RiskMeasure> result = filter;
    boolean copied = false;
    for (RiskMeasure potentialRemove : filter) {
      if (isMeasureAllowed(potentialRemove)) {
        continue;
      }
      if (!copied) {
        copied = true;
        result = new VisibilityList<RiskMeasure>(filter);
      }
      result.remove(potentialRemove);
    }
    return result;
  }

  protected abstract void applyQuery(PivotQuery result, boolean whatIf);

  /**
   * Same plot-block collapsing as getOrderedMeasures, but each measure goes to appendMeasure,
   * which adds nothing unless a subclass overrides it.
   */
  protected void appendMeasures(StringBuilder sb) {
    boolean plotAdded = false;
    for (RiskMeasure rm : getVisibleOrder()) {
      if (PLOT_DATA_MEASURES.contains(rm)) {
        if (!plotAdded) {
          plotAdded = true;
          for (RiskMeasure m : MeasureRegistry.getPlotMeasures(this, selectedMeasures)) {
            appendMeasure(sb, m);
          }
        }
      } else {
        appendMeasure(sb, rm);
      }
    }
  }

  /**
   * Replaces the contents, not the set object; nothing is marked changed or rebuilt, so the new
   * selection shows on the next query or measure listing.
   */
  public void setSelectedMeasures(EnumSet<RiskMeasure> newSelection) {
    this.selectedMeasures.clear();
    this.selectedMeasures.addAll(newSelection);
  }

  protected void appendMeasure(StringBuilder sb, RiskMeasure measure) {}

  protected boolean supportsRowGroup() {
    return false;
  }

  protected PivotQuery getQuery() {
    return query;
  }

  /**
   * Both nulls give a sort with no measure; the report is marked changed only if a sort was set
   * before.
   */
  public void resetAxis() {
    setAxisDefinition((String) null, (AxisModelIf.OS) null);
  }

  /**
   * The measure name is looked up only when an order is given and the name is not blank, e.g. ("
   * ", some order) gives a null measure.
   */
  public void setAxisDefinition(String measure, AxisModelIf.OS axisOrderBy) {
    RiskMeasure rm = axisOrderBy == null ? null : (measure == null
        || measure.trim().length() == 0 ? null : RiskMeasure.getRiskMeasure(measure));

    SortSpec sortSpec = MeasureSortSpec.create(rm, axisOrderBy);
    // Skipping an equal spec keeps repeated clicks from marking the report changed; the row query
    // is not rebuilt here.
    if (sortSpec.equals(sortState)) {
      return;
    }
    sortState = sortSpec;
    markChanged();
  }

  public SortSpec getSortState() {
    return sortState;
  }

  /**
   * Builds a tuple of slicer members separated by commas. With nothing from appendDetails,
   * currency "USD" and no other filter, "(" gets "[Currency].[All].[USD]," whose trailing comma is
   * cut, giving "([Currency].[All].[USD])"; with no member at all the text is "()" and null is
   * returned.
   */
  private String buildMdxFilter() {
    StringBuilder filter = new StringBuilder();
    filter.append("(");
    this.appendDetails(filter);
    if (currency != null) {
      filter.append("[Currency]").append(".[All].[").append(currency).append("],");
    }
    // Account and clearing members are added only when the scope is restricted to one of them.
    if (!selection.getAccount().isAll()) {
      filter.append("[Account]").append(".[All].[").append(selection.getAccount().account()).append("],");
    }
    if (!selection.getClearing().isAll()) {
      String clearingFilter = selection.getClearing().getSlicerQueryElement();
      if (clearingFilter != null) {
        filter.append(clearingFilter).append(",");
      }
    }
    // The Model member counts only for customized or strategy reports; for UNCATEGORIZED no model
    // name is put between the brackets.
    ModelSelection accountFilter = selection.getAccountFilter();
    if (!accountFilter.isAll() && (isCustomized() || hasStrategy())) {
      filter.append("[Model]").append(".[All].[");
      if (accountFilter != ModelSelection.UNCATEGORIZED) {
        filter.append(accountFilter.getModel());
      }
      filter.append("],");
    }
    // The portfolio member closes the list, so a trailing comma before it stays as a separator and
    // is cut only when no portfolio member follows.
    if (hasPortfolioFilter()) {
      filter.append("[Portfolio].[All Portfolios]").append(".[").append(portfolioName).append("]");
    } else if (filter.charAt(filter.length() - 1) == ',') {
      filter.setLength(filter.length() - 1);
    }
    filter.append(")");
    if (filter.length() == 2) {
      return null; // nothing between the brackets
    }
    return filter.toString();
  }

  /** Updates the slicer (WHERE clause) of the query. */
  public void updateFilterQuery() {
    // A null slicer means the query has no WHERE restriction.
    query.setSlicer(buildMdxFilter());
  }

  /**
   * The subclass builds a full query, but only its column part and column non-empty flag are kept.
   */
  public void updateColumnQuery() {
    PivotQuery build = buildQuery();
    query.setColumnQuery(build.getColumnQuery());
    query.setColumnsNonEmpty(build.isColumnsNonEmpty());
    LogWriter.Debug(this, "COL: " + query.getColumnQuery());
  }

  /**
   * Row-group reports keep an existing row query and set the row spec only when none exists, then
   * reapply the subclass query with sorting; other reports always replace the row query with a
   * fresh spec and sort it.
   */
  public void updateRowQuery() {
    if (supportsRowGroup()) {
      if (query.getRowQuery() == null) {
        query.setRowQuery(getRowSpec());
      }
      reloadQuery(true);
    } else {
      query.setRowsNonEmpty(true);
      query.setRowQuery(getRowSpec());
      applySorting();
    }
    LogWriter.Debug(this, "ROW: " + query.getRowExpression());
  }

  /** Applies the sort state to the row query. */
  private void applySorting() {
    // Sorting needs a sort measure that is currently visible and an OLAP measure name found in the
    // column query; otherwise the row query stays unsorted.
    RiskMeasure sort = sortState.getMeasure();
    if (sort == null || !measureOrder.contains(sort)) {
      return;
    }
    // This lookup rebuilds the column query as a side effect.
    String olapMeasure = findOlapMeasure(sort);
    if (olapMeasure == null || olapMeasure.trim().isEmpty()) {
      return;
    }
    String queryString = Messages.applySort(query.getRowExpression(), olapMeasure,
        sortState.getAxisModel(), breakHierarchyOnSort);
    query.setRowQuery(queryString);
  }

  /**
   * Rebuilds the column query first, so names are matched against the current columns. The first
   * listed name that occurs as a substring of the column text wins; null names are logged and
   * skipped.
   */
  private String findOlapMeasure(RiskMeasure rm) {
    this.updateColumnQuery();
    final String queryCol = query.getColumnQuery();
    if (queryCol == null) {
      LogWriter.Warn(this, "Missing ColumnQuery", query.toString());
      return null;
    }
    // For these three measures the related names are tried before the basic ones; for any other
    // measure, or if none of the related names matches, only the basic list is searched.
    switch(rm) {
      case UW_ADJUSTED_VAR:
      case US_ADJUSTED_VAR:
      case DEFAULT_ADJUSTED_VARIANCE:
        // the related measures are tried before the basic ones
        for(String otherMeasure: rm.getOtherRelatedOlapMeasures()) {
          if(otherMeasure == null) {
            LogWriter.Warn(this, "Empty otherRelatedOlapMeasure", rm, Arrays.asList(rm.getOtherRelatedOlapMeasures()));
            continue;
          }
          if(queryCol.contains(otherMeasure)) {
            return otherMeasure;
          }
        }
        break;
      default:
        break;
    }
    for(String basicAndHandlingNaNOlapMeasure: rm.getBasicAndHandlingNaNOlapMeasures()) {
      if(basicAndHandlingNaNOlapMeasure == null) {
        LogWriter.Warn(this, "Empty basicAndHandlingNaNOlapMeasure", rm, Arrays.asList(rm.getOtherRelatedOlapMeasures()));
        continue;
      }
      if(queryCol.contains(basicAndHandlingNaNOlapMeasure)) {
        return basicAndHandlingNaNOlapMeasure;
      }
    }
    return null;
  }

  /** Rebuilds the MDX query. */
  public void refreshQueries() {
    // Columns come first because sorting in updateRowQuery looks up the sort measure in the column
    // query; the slicer comes last.
    updateColumnQuery();
    updateRowQuery();
    query.setName(getReportName());
    updateFilterQuery();
    LogWriter.Debug(this, "PROFILE QUERY", query.toString().replaceAll("\n", " "));
  }

  /**
   * Before the query counts as built, a call only confirms it when the text equals the current
   * query and is ignored otherwise; after that, each call replaces the whole query with one made
   * from the text.
   */
  public void setQueryString(String queryString) {
    if (queryBuilt) {
      query = new PivotQuery(queryString);
    } else if (queryString.equals(query.toString())) {
      queryBuilt = true;
    }
  }

  /**
   * Returns false and changes nothing until the query is built; clearing the row part makes
   * row-group reports take a fresh row spec in refreshQueries.
   */
  public boolean resetQuery() {
    if (!queryBuilt) {
      return false;
    }
    query.setRowQuery(null);
    query.setColumnQuery(null);
    query.setSlicer(null);
    refreshQueries();
    return true;
  }

  /**
   * A missing row or column part triggers a full rebuild first; then the subclass applies its
   * query with the given flag and the sort is reapplied.
   */
  public void reloadQuery(boolean sorting) {
    if (query.getRowQuery() == null || query.getColumnQuery() == null) {
      LogWriter.Info(this, "Reset query", getPortfolioName());
      refreshQueries();
    }
    applyQuery(query, sorting);
    applySorting();
  }

  public boolean isQueryBuilt() {
    return queryBuilt;
  }

  public void setQueryBuilt(boolean queryBuilt) {
    this.queryBuilt = queryBuilt;
  }

  public TabCategory getTabCategory() {
    return category;
  }

  public String getReportKey() {
    return reportId.getReportKey();
  }

  public String getReportIdString() {
    return reportId.toString();
  }

  public ReportId getReportId() {
    return reportId;
  }

  /**
   * Get current mdx query
   *
   * @return MDX query
   */
  public String getMdx() {
    // Rows are forced non-empty on every call; the query is built once when it has no row part
    // yet.
    query.setRowsNonEmpty(true);
    if (query.getRowQuery() == null) {
      refreshQueries();
    }
    // Returns null when no portfolio name is set, even though the query may have just been built.
    if (portfolioName == null) {
      LogWriter.Error(this, "Skip MDX generation due to missing pfName!");
      return null;
    }
    return query.toString();
  }

  public void clearChanged() {
    changed = false;
  }

  protected void markChanged() {
    changed = true;
  }

  public boolean isChanged() {
    return changed;
  }

  public PivotOptions getPivotOptions() {
    return pivotOptions;
  }

  public void setPivotOptions(PivotOptions pivotOptions) {
    this.pivotOptions = pivotOptions;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }

  public AccountScope getDbSelection() {
    return selection;
  }

  public boolean isBreakHierarchyOnSort() {
    return breakHierarchyOnSort;
  }

  /**
   * Needs a multi-clearing report (what-if reports count), visible rows and an aggregated clearing
   * selection.
   */
  public boolean needsAggregation() {
    return isMultiClearing() && rowsVisible && selection.getClearing().isAggregated();
  }

  /**
   * isMultiAccountMode requires partitions while the other two views require their absence, so it
   * is never true together with either.
   */
  public boolean isMultiModelView() {
    return !isWhatIf() && usesMultiAccount() && (selection.getAccount().isAll()
        && !RiskFeedCompatibility.hasPartitions());
  }

  public boolean isMultiPortfolioView() {
    return !isWhatIf() && isCustomized() && (selection.getAccountFilter().isAll()
        && !isMultiAccount() && !RiskFeedCompatibility.hasPartitions());
  }

  public boolean isMultiAccountMode() {
    return !isWhatIf() && hasStrategy() && !isMultiAccount()
        && RiskFeedCompatibility.hasPartitions();
  }

  /**
   * True when either the fixed flag or the changeable one is set.
   */
  public boolean usesMultiAccount() {
    return multiAccount || allowMultiAccount;
  }

  public boolean isCustomized() {
    return customized;
  }

  public boolean isLongShort() {
    return longShort;
  }

  public boolean hasStrategy() {
    return hasStrategy;
  }

  /**
   * Sets the portfolio name and rebuilds the slicer at once.
   */
  public void updatePortfolioName(String portfolioName) {
    this.portfolioName = portfolioName;
    this.updateFilterQuery();
  }

  public String getPortfolioName() {
    return portfolioName;
  }

  public boolean isWhatIf() {
    return whatIf;
  }

  public boolean isMultiAccount() {
    return multiAccount;
  }

  /**
   * What-if reports count as multi-clearing whatever their flags.
   */
  public boolean isMultiClearing() {
    return whatIf || multiClearing;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * Like the setters below, this marks the report changed only on a real change and rebuilds no
   * query; callers must refresh the queries themselves.
   */
  public void setAllowMultiAccount(boolean enabled) {
    if (this.allowMultiAccount == enabled) {
      return;
    }
    this.allowMultiAccount = enabled;
    markChanged();
  }

  public void setCustomized(boolean customized) {
    if (this.customized == customized) {
      return;
    }

    this.customized = customized;
    markChanged();
  }

  public void setRowsVisible(boolean rowsVisible) {
    if (this.rowsVisible == rowsVisible) {
      return;
    }
    this.rowsVisible = rowsVisible;
    markChanged();
  }

  public boolean isRowsVisible() {
    return rowsVisible;
  }

  public void setLongShort(boolean longShort) {
    if (longShort == this.longShort) {
      return;
    }
    this.longShort = longShort;
    markChanged();
  }

  public void setStrategy(boolean showByStrategy) {
    if (showByStrategy == this.hasStrategy) {
      return;
    }
    this.hasStrategy = showByStrategy;
    markChanged();
  }

  /**
   * Objects.equals lets a null scope be compared; the slicer keeps the old scope until
   * updateFilterQuery runs.
   */
  public void setSelection(AccountScope accountScope) {
    if (Objects.equals(accountScope, selection)) {
      return;
    }
    this.selection = accountScope;
    markChanged();
  }

  /**
   * Wraps the key in braces, e.g. "abc" gives "{abc}", with the builder sized for the two extra
   * characters.
   */
  protected static String bracketKey(String key) {
    return new StringBuilder(key.length() + 2).append("{").append(key).append("}").toString();
  }

  /**
   * What-if reports exclude real-only measures and other reports what-if-only ones; the
   * multi-account exclusion follows only the fixed multiAccount flag, and the DECR plot-data
   * measures are never allowed, so filterAllowed never lets them in.
   */
  public boolean isMeasureAllowed(RiskMeasure m) {
    Set<RiskMeasure> allowed = isWhatIf() ? ONLY_FOR_REAL_REPORTS
        : ONLY_FOR_WHAT_IF_REPORTS;
    return measureOrder.allItems().contains(m) && m.isAllowed() && (
    !allowed.contains(m)) && (
    !multiAccount || (
    !NOT_FOR_MULTIPLE_ACCOUNTS.contains(m))) && (
    !DECR_PLOT_DATA_MEASURES.contains(m));
  }

  public boolean isFirstRowFixable() {
    return firstRowFixable;
  }

  /**
   * A measure the list still holds but that is no longer allowed counts as hidden.
   */
  public boolean isMeasureVisible(RiskMeasure m) {
    return isMeasureAllowed(m) && measureOrder.contains(m);
  }

  public final void setMeasureEnabled(RiskMeasure m, boolean enabled) {
    setMeasureEnabledFor(enabled, m);
  }

  /**
   * The visible measures as a set, without disallowed ones.
   */
  public final Set<RiskMeasure> getMeasures() {
    return filterAllowed(Messages.toSet(measureOrder, RiskMeasure.class));
  }

  /**
   * Keeps the sort while its measure is visible or there is none; otherwise clears it and rebuilds
   * the row query so the ordering disappears.
   */
  private void updateSortState() {
    RiskMeasure sort = sortState.getMeasure();
    if (sort == null || measureOrder.contains(sort)) {
      return;
    }
    // Reset before the rebuild, because updateRowQuery sorts by sortState.
    sortState = SortSpec.EMPTY;
    updateRowQuery();
  }

  public final void setMeasureEnabledFor(boolean enabled, RiskMeasure m) {
    setMeasuresEnabled(enabled, Collections.singleton(m));
  }

  public final void setMeasuresEnabled(boolean enabled, Collection<RiskMeasure> measures) {
    // Only allowed measures are added, but removal takes the measures as given; the report is
    // marked changed only when the list reports a change.
    boolean changed = enabled ? measureOrder.addAll(filterAllowed(Messages.toSet(measures, RiskMeasure.class))) : measureOrder.removeAll(measures);
    if (changed) {
      onMeasuresChanged();
    }
  }

  /**
   * The change is applied before the check and is not undone when the exception is thrown for an
   * empty result.
   */
  public final void setRequiredMeasuresEnabled(boolean enabled, RiskMeasure... measures) throws OlapException {
    setMeasuresEnabled(enabled, Arrays.asList(measures));
    if (measureOrder.isEmpty()) {
      throw new OlapException();
    }
  }

  public final void setMeasures(Collection<RiskMeasure> measures) {
    replaceMeasures(filterAllowed(Messages.toSet(measures, RiskMeasure.class)));
  }

  /**
   * An empty set is ignored so a report never ends up empty this way, and an equal set is ignored
   * even if its order differs, because only set contents are compared.
   */
  private void replaceMeasures(Set<RiskMeasure> expect) {
    if (expect.isEmpty() || Objects.equals(expect, Messages.toSet(measureOrder, RiskMeasure.class))) {
      return; // nothing to change
    }
    measureOrder.replaceWith(expect);
    onMeasuresChanged();
  }

  /**
   * Marks the report changed even when the swap moves nothing.
   */
  public void swapMeasures(RiskMeasure merge, RiskMeasure measure) {
    measureOrder.swap(merge, measure);
    onMeasuresChanged();
  }

  /**
   * Each measure is moved in front of the destination in the collection's iteration order.
   */
  public void moveMeasuresInFrontOf(RiskMeasure destination, Collection<RiskMeasure> measures) {
    for (RiskMeasure rm : measures) {
      measureOrder.moveInFrontOf(rm, destination);
    }
    onMeasuresChanged();
  }

  /**
   * distance counts places in getOrderedMeasures, where the plot-data measures form one expanded
   * block, while measureOrder holds each measure once; the code below turns one distance into the
   * other.
   */
  public void moveMeasureBy(RiskMeasure m, int distance) {
    if (distance == 0) {
      return;
    }
    // Without plot-data measures the two views agree, so the distance is used directly.
    final List<RiskMeasure> currentMeasures = getOrderedMeasures();
    if (!MoreCollections.containsAny(currentMeasures, PLOT_DATA_MEASURES)) {
      measureOrder.moveItemBy(m, distance, true);
      onMeasuresChanged();
      return;
    }
    final boolean draggedPlot = PLOT_DATA_MEASURES.contains(m);
    final MoveDirection dir = distance > 0 ? INCREMENT : DECREMENT;
    int absDistance = Math.abs(distance);
    final int fromIndex = currentMeasures.indexOf(m);
    final int toIndex = fromIndex + distance;
    // [from, to) is the stretch the measure passes over: fromIndex 2 and distance 3 give 3 to 6,
    // covering places 3, 4 and 5; fromIndex 5 and distance -2 give 3 to 5.
    final int from = dir == INCREMENT ? (fromIndex + 1) : toIndex;
    final int to = dir == INCREMENT ? (toIndex + 1) : fromIndex;
    // A dragged plot measure skips every plot entry it passes; any other measure skips only the
    // DECR plot entries.
    final Set<RiskMeasure> intersect = draggedPlot ? PLOT_DATA_MEASURES : DECR_PLOT_DATA_MEASURES;
    // The move is made only when from < to and to <= size; otherwise it is logged and dropped, and
    // the report is not marked changed.
    if (from < 0 || from >= to || to > currentMeasures.size()) {
      LogWriter.Warn(this, "Invalid dragging state:", m, distance,
          draggedPlot, currentMeasures, fromIndex, toIndex,
          from, to, intersect);
      return;
    }
    // Each passed entry of the set takes one step off, never below zero: moving 3 places past one
    // DECR entry leaves 2.
    for (RiskMeasure rm : currentMeasures.subList(from, to)) {
      if (intersect.contains(rm)) {
        // each passed measure of the set shortens the distance by one step
        absDistance = Math.max(absDistance - 1, 0);
      }
    }
    // A dragged plot measure moves all INCR plot measures together, one step per remaining
    // distance, in their current order.
    if (draggedPlot) {
      final List<RiskMeasure> plotMeasures = new ArrayList<RiskMeasure>(measureOrder);
      plotMeasures.retainAll(INCR_PLOT_DATA_MEASURES);
      RiskMeasure[] plotArray = plotMeasures.toArray(new RiskMeasure[plotMeasures.size()]);
      for (int i = 0; i < absDistance; ++i) {
        measureOrder.moveOneStepIn(dir, plotArray);
      }
    } else {
      // extend the distance by the plot measures next to the target
      boolean targetPlot = PLOT_DATA_MEASURES.contains(currentMeasures.get(toIndex));
      // Landing on a plot entry continues over the adjacent plot entries in the move direction,
      // adding one step for each INCR entry, so the measure ends beyond the block; the walk stops
      // at either end of the list.
      if (targetPlot) {
        int stepping = distance > 0 ? 1 : -1;
        int nextIndex = toIndex;
        while (nextIndex+stepping >= 0 && nextIndex+stepping < currentMeasures.size()) {
          if (!PLOT_DATA_MEASURES.contains(currentMeasures.get(nextIndex + stepping))) {
            break;
          }
          nextIndex += stepping;
          targetPlot = INCR_PLOT_DATA_MEASURES.contains(currentMeasures.get(nextIndex));
          if (targetPlot) {
            ++absDistance;
          }
        }
      }
      // absDistance is non-negative, so the sign comes back from the direction.
      measureOrder.moveItemBy(m, dir == DECREMENT ? -absDistance : absDistance, true);
    }
    // Reached by both branches; only the invalid-range return above skips it.
    onMeasuresChanged();
  }

  // ===== the names the other part's callers use =====

  /** Sets the name of the portfolio the report belongs to (see updatePortfolioName). */
  public void setPortfolio(String name) {
    updatePortfolioName(name);
  }

  /** Sets the configuration (portfolio) name the report is created for. */
  public void refreshQuery() {
    // Only the slicer is rebuilt; the column and row parts stay as they are.
    updateFilterQuery();
  }

  public void setConfigurationName(String name) {
    updatePortfolioName(name);
  }

  /** Ends the set-up, so a freshly created report does not count as changed. */
  public void initialize() {
    clearChanged();
  }

  public void clearDirty() {
    clearChanged();
  }

  /** Notes why (and by which key) the report is to be reset by the next scheduled refresh. */
  public void setResetKey(String key) {
    this.resetKey = key;
  }

  public void setStatusText(String text) {
    setResetKey(text);
  }

  /** A report whose query is built can be reset to the query its state gives. */
  public boolean isResettable() {
    return isQueryBuilt();
  }

  /** The caption of the report's tab, as the window's tab shows it (the report's cube name where it has none). */
  public String getTitle() {
    return getTabCategory() == null ? getReportName() : getTabCategory().getCaption();
  }

  public void refresh() {
    refreshQueries();
  }

  protected RiskMeasureVisibilityList getMeasureList() {
    return measureOrder;
  }

  public List<RiskMeasure> getVisibleMeasures() {
    return getVisibleOrder();
  }

  public final Set<RiskMeasure> getMeasureSetCopy() {
    return getMeasures();
  }

  public boolean isAllowed(RiskMeasure m) {
    return isMeasureAllowed(m);
  }

  public boolean isVisible(RiskMeasure m) {
    return isMeasureVisible(m);
  }

  public boolean containsMeasure(RiskMeasure m) {
    return measureOrder.contains(m);
  }

  public boolean isMeasureAvailable(RiskMeasure m) {
    return getAvailableMeasures().contains(m);
  }

  public final RiskMeasureVisibilityList createAllowedList(TraderPersonality personality, boolean betaWeighted) {
    return createOrderFor(personality, betaWeighted);
  }

  /**
   * These two read and write the allowMultiAccount flag; the setter goes through
   * setAllowMultiAccount, so it marks the report changed only on a real change.
   */
  public boolean isSortEnabled() {
    return allowMultiAccount;
  }

  public void setSortEnabled(boolean enabled) {
    setAllowMultiAccount(enabled);
  }

  public boolean isHierarchyEnabled() {
    return isCustomized();
  }

  public void setHierarchyEnabled(boolean enabled) {
    setCustomized(enabled);
  }

  public boolean isVisibleByDefault() {
    return isRowsVisible();
  }

  public void setVisibleByDefault(boolean visible) {
    setRowsVisible(visible);
  }

  public boolean isLongShortEnabled() {
    return isLongShort();
  }

  public void setLongShortEnabled(boolean enabled) {
    setLongShort(enabled);
  }

  public boolean isStrategyEnabled() {
    return hasStrategy();
  }

  public void setStrategyEnabled(boolean enabled) {
    setStrategy(enabled);
  }

  /**
   * Marking comes first; updateSortState may then rebuild the row query when the sort measure was
   * hidden.
   */
  private void onMeasuresChanged() {
    markChanged();
    updateSortState();
  }

  /**
   * A measure whose export name is "X" gets the key "_rm.X".
   */
  private static String toPropertyKey(RiskMeasure m) {
    return RM_PREFIX + m.getExportName();
  }

  @Override
  public String toString() {
    // Built once and cached; category and reportId are final, so the text never goes stale.
    if (description == null) {
      description = "Report(" + category + "," + reportId + ")";
    }
    return description;
  }
}
