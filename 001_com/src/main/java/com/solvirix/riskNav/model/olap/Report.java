/*
 * Holds the configuration of one pivot report and builds a PivotQuery2 from it. The configuration
 * covers which risk measures are visible and in what order, the sort key, dimension flags, and the
 * account, currency and portfolio selection. Profiles round-trip through Properties: toProperties
 * writes version, measure order, sorting, subclass extras and dimensions, and load reads them back
 * in that order, then rebuilds the query and clears the dirty flag. Measure edits are filtered
 * through retainAllowed/isAllowed and end in refreshAfterChange, which marks the report dirty and
 * drops a sort whose measure is no longer shown. refreshQueries assembles columns from the
 * subclass base query, then rows with an optional sort wrapper, then the slicer from the
 * selections.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.gui.VisibilityList;
import com.ib.risknav.gui.VisibilityList.MoveDirection;
import com.solvirix.pivot.model.AxisModelIf.OS;
import com.solvirix.pivot.query.PivotQuery2;
import com.solvirix.pivot.util.PivotSettings;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.util.MeasureSortKey;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskFeedCompatibility;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.SortKey;
import com.solvirix.riskNav.view.account.NumberParser;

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

/**
 * Subclasses supply the query fragments (appendQueryParts, getBaseQuery, getRowsQuery,
 * configureQuery), the extra profile properties, the slicer switch and the default measures; the
 * measure list, sorting, selections and dirty tracking are kept here.
 */
public abstract class Report {

	/** The string used to store true in the report properties. */
	private static final String TRUE_STRING = "true";
	/**
	 * Prefix of the per-measure profile keys built by measureKey; each key's value is either the
	 * measure's index in the full order or the text "true".
	 */
	private static final String RM_PREFIX = "_rm.";
	private static final String SORTING_KEY = "sorting";
	private static final String VERSION_KEY = "report.version";

	/* Versions of the report profile. */
	public static final int VERSION_1 = 1;
	public static final int VERSION_2 = 2;
	/**
	 * Every load ends by resetting to this value, so a profile read as version 1 is written back
	 * as version 2 by the next toProperties.
	 */
	public static final int DEFAULT_VERSION = VERSION_2; // default version for new reports

	private final TabCategory tabCategory;
	private final ReportId reportId;
	/**
	 * Set by markDirty on real changes only, since the setters return early when the value is
	 * unchanged; cleared at the end of load and by clearDirty.
	 */
	private boolean dirty = false;
	/**
	 * While true, setQueryText parses its text into a new query instead of only comparing it.
	 */
	private boolean customQuery = false;
	private int version = DEFAULT_VERSION;
	/**
	 * Rebuilt in place by refreshQueries; the object itself is replaced only by setQueryText in
	 * custom mode.
	 */
	private PivotQuery2 query = new PivotQuery2();
	private PivotSettings settings = null;
	/**
	 * Stays -1 until setPosition is called.
	 */
	private int position = -1;

	/**
	 * Passed to Messages.sortRows when the rows are wrapped in a sort.
	 */
	private final boolean breakHierarchyOnSort;
	private final boolean whatIf;
	private final boolean multiAccount;
	private final boolean multiClearing;
	private final boolean firstRowFixable;

	// Selected account/portfolio
	private AccountKey accountSelection = AccountKey.ALL;

	private boolean visibleByDefault = true;
	private boolean sortEnabled = false;
	private boolean hierarchyEnabled = false;
	/**
	 * Starts false; besides setStrategyEnabled, loadDimensions can switch it on for version-1
	 * profiles.
	 */
	private boolean strategyEnabled;
	private boolean longShortEnabled = false;
	protected boolean suppressRefresh = false;
	/**
	 * A null currency adds no currency element to the slicer.
	 */
	private String currency = null;
	/**
	 * Appended to the slicer only when the subclass reports hasSlicer.
	 */
	private String portfolio = null;
	/**
	 * Holds every measure of the tab category plus the visible subset and its order; contains(rm)
	 * is what isVisible and the sort checks use as visibility.
	 */
	private final MeasureVisibilityList measureList;
	/**
	 * Feeds MeasureRegistry.getPlotDataMeasures, which expands the plot data measures in export
	 * order and in the measure filters.
	 */
	private final Set<RiskMeasure> selectedMeasures = EnumSet.noneOf( RiskMeasure.class );

	/**
	 * SortKey.EMPTY means no sort; applySortOrder and resetSortIfInvalid treat a key with a null
	 * measure the same way.
	 */
	private SortKey sortOrder = SortKey.EMPTY;

	/**
	 * Only membership of the MiscFlag values is read from flags. sortEnabled starts equal to
	 * multiAccount, so usesMultiAccount is true for a multi-account report from the start.
	 */
	protected Report( TabCategory tabCategory, ReportId reportId, Set<? extends ReportColumnOption> flags ) {
		this.tabCategory = tabCategory;
		this.reportId = reportId;

		settings = new PivotSettings();
		query.setNonEmptyRows( true );
		query.setNonEmptyColumns( true );

		this.whatIf = flags.contains( MiscFlag.WHAT_IF );
		this.multiAccount = flags.contains( MiscFlag.MULTI_ACCOUNT );
		this.multiClearing = flags.contains( MiscFlag.MULTI_CLEARING );
		this.firstRowFixable = flags.contains( MiscFlag.FIRST_ROW_FIXABLE );
		this.breakHierarchyOnSort = flags.contains( MiscFlag.BREAK_HIERARCHY_ON_SORT );
		// Must follow the tabCategory assignment, because createMeasureList reads it.
		measureList = createMeasureList();
		sortEnabled = multiAccount;
	}

	protected MeasureVisibilityList getMeasureList() {
		return measureList;
	}

	private MeasureVisibilityList createMeasureList() {
		return new MeasureVisibilityList( RiskDefaults.getMeasures( tabCategory ));
	}

	public void setSuppressRefresh( boolean suppressRefresh ) {
		this.suppressRefresh = suppressRefresh;
	}

	public final int getVersion() {
		return version;
	}

	private void writeVersion( Properties p ) {
		p.put( VERSION_KEY, String.valueOf( version ));
	}

	private void readVersion( Properties p ) {
		// A missing key hands null to the parser.
		int parsed = NumberParser.parseInt( p.getProperty( VERSION_KEY, null ));
		// Integer.MAX_VALUE from the parser maps to version 0
		this.version = parsed != Integer.MAX_VALUE ? parsed : 0;
	}

	private void resetVersion() {
		this.version = Report.DEFAULT_VERSION;
	}

	/**
	 * Starts from an empty Properties, so only keys written by these steps appear; if two steps
	 * wrote the same key, the later one would win.
	 */
	public final Properties toProperties() {
		Properties p = new Properties();
		writeVersion( p );
		writeMeasureOrder( p );
		writeSorting( p );
		writeExtra( p );
		writeDimensions( p );
		return p;
	}

	/**
	 * Subclasses may override this to write more dimension flags; loadDimensions is the matching
	 * reader.
	 */
	protected void writeDimensions( Properties p ) {
		DimensionSelection.setExportFlag( p, Dimension.LONG_SHORT, isLongShortEnabled() );
		DimensionSelection.setExportFlag( p, Dimension.STRATEGY, isStrategyEnabled() );
	}

	private void writeSorting( Properties p ) {
		p.put( SORTING_KEY, sortOrder.toString() );
	}

	protected abstract void writeExtra( Properties p );

	/**
	 * Indices are positions in the full order, hidden measures included, and hidden measures get
	 * no key. Example: full order [A, B, C] with B hidden writes A=0 and C=2, with no key for B.
	 */
	private void writeMeasureOrder( Properties p ) {
		List<RiskMeasure> order = measureList.allOrder();
		for ( int i = 0, n = order.size(); i < n; ++i ) {
			RiskMeasure rm = order.get( i );
			if ( measureList.contains( rm )) {
				p.put( measureKey( rm ), String.valueOf( i ));
			}
		}
	}

	/** All visible measures, in display order. */
	public List<RiskMeasure> getVisibleMeasures() {
		return measureList.visibleOrder();
	}

	/**
	 * A null measure is never removable; otherwise the measure decides against the current list.
	 */
	public boolean isRemovable( RiskMeasure rm ) {
		return (rm != null) && rm.canBeRemoved( measureList );
	}

	/**
	 * The order matters. The stored version must be read before loadDimensions consults it, and
	 * resetVersion follows every load step. The query is rebuilt from the loaded state, and
	 * clearDirty comes last because loading can call replaceMeasures, which marks the report
	 * dirty.
	 */
	public final void load( Properties p, TraderPersonality personality ) throws ReportException {
		readVersion( p );
		loadMeasures( p, personality );
		loadSorting( p );
		loadExtra( p );
		loadDimensions( p );
		resetVersion();
		refreshQueries();
		clearDirty();
	}

	/**
	 * For profiles below version 2 on a partitioned feed, an enabled sort or hierarchy also
	 * enables strategy. Example: version 1, partitions present, sortEnabled true and no strategy
	 * flag stored gives strategyEnabled true.
	 */
	protected void loadDimensions( Properties p ) {
		longShortEnabled = DimensionSelection.hasExportFlag( p, Dimension.LONG_SHORT );
		strategyEnabled = DimensionSelection.hasExportFlag( p, Dimension.STRATEGY );
		if ( getVersion() < VERSION_2 && RiskFeedCompatibility.hasPartitions() ) {
			// older profiles: sorting or hierarchy also enable the strategy dimension
			if ( strategyEnabled || sortEnabled || hierarchyEnabled ) {
				strategyEnabled |= sortEnabled || hierarchyEnabled;
			}
		}
	}

	private void loadSorting( Properties p ) {
		// A missing key passes null to MeasureSortKey.parse.
		sortOrder = MeasureSortKey.parse( p.getProperty( SORTING_KEY ));
	}


	/**
	 * loads the extra properties from the given properties
	 *
	 * @param absProperties
	 *          the loaded properties
	 * @throws ReportException
	 *           if the given properties cannot be loaded
	 */
	protected abstract void loadExtra( Properties absProperties ) throws ReportException;

	/**
	 * Profiles with at least one measure key use the explicit order; otherwise the subclass reads
	 * measures from its query data. A ReportException from either path is absorbed: the measures
	 * are reset to the personality defaults with no optional flags, so the beta-weighted variant
	 * is off, and load continues.
	 */
	private void loadMeasures( Properties p, TraderPersonality personality ) {
		try {
			if ( hasMeasureKeys( p )) {
				loadMeasureOrder( p );
			} else {
				loadQuery( p );
			}
		} catch ( ReportException e ) {
			applyPersonality( personality, Collections.<ReportColumnOption>emptySet() );
		}
	}

	/**
	 * Only keys of currently available measures count, so keys for measures outside the list or
	 * not allowed are ignored.
	 */
	private boolean hasMeasureKeys( Properties p ) {
		for ( RiskMeasure rm : getAvailableMeasures() ) {
			if ( p.containsKey( measureKey( rm ))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each available measure, an integer value places it at that index, "true" adds it and any
	 * other or missing value removes it. An empty result throws, which sends loadMeasures to the
	 * personality defaults. If only "true" entries were found, a new list seeded with the subclass
	 * defaults is given the current measures and measureList takes over its state.
	 */
	private void loadMeasureOrder( Properties p ) throws ReportException {
		boolean noMeasures = true;
		for ( RiskMeasure rm : getAvailableMeasures() ) {
			String value = p.getProperty( measureKey( rm ));
			Integer index = parseIntOrNull( value );
			if ( index != null ) {
				measureList.setPosition( rm, index );
				noMeasures = false;
			} else if ( "true".equals( value )) {
				measureList.add( rm );
			} else {
				measureList.remove( rm );
			}
		}
		if ( measureList.isEmpty() ) {
			throw new ReportException();
		} else if ( noMeasures ) {
			MeasureVisibilityList temp = new MeasureVisibilityList( getDefaultMeasures() );
			temp.addAll( measureList );
			measureList.updateFrom( temp );
		}
	}

	/**
	 * Replaces the measures with those allowed for the given personality.
	 */
	protected final void applyPersonality( TraderPersonality personality, Set<? extends ReportColumnOption> optionalFlags ) {
		// Only the BETA_WEIGHTED_PORTFOLIO flag is read from optionalFlags; an empty allowed set
		// leaves the measures unchanged, since replaceMeasures ignores it.
		replaceMeasures( getAllowedMeasures( personality, optionalFlags.contains( MiscFlag.BETA_WEIGHTED_PORTFOLIO )));
	}

	/**
	 * Null, blank or non-numeric values such as "true" give null, which loadMeasureOrder treats as
	 * "not an index".
	 */
	private static Integer parseIntOrNull( String value ) {
		try {
			return Integer.parseInt( value );
		} catch ( NumberFormatException e ) {
			return null;
		} catch ( final NullPointerException npe ) {
			return null;
		}
	}

	protected final Set<RiskMeasure> getAvailableMeasures() {
		// EnumSet.copyOf needs a non-empty collection unless it is given an EnumSet; the result is
		// an unmodifiable view over the filtered copy.
		return Collections.unmodifiableSet( retainAllowed( EnumSet.copyOf( measureList.allItems() )));
	}

	public final Set<RiskMeasure> getAllowedMeasures( TraderPersonality personality, boolean bwp ) {
		// Intersects the tab category's measures with the personality defaults, then drops
		// disallowed ones. Example: category {A, B, C} and defaults {B, C, D} give {B, C} before
		// filtering.
		Set<RiskMeasure> measures = EnumSet.copyOf( RiskDefaults.getMeasures( tabCategory ));
		measures.retainAll( RiskDefaults.getDefaultMeasures( tabCategory , reportId, personality, bwp ));
		return retainAllowed( measures );
	}

	public final MeasureVisibilityList createAllowedList( TraderPersonality personality, boolean bwp ) {
		MeasureVisibilityList list = createMeasureList();
		EnumSet<RiskMeasure> collection = EnumSet.copyOf( RiskDefaults.getDefaultMeasures( tabCategory, reportId, personality, bwp ));
		list.addAll( retainAllowed( collection ));
		return list;
	}

	/**
	 * Filters the given collection in place and returns that same instance, so callers pass a
	 * fresh, modifiable copy.
	 */
	private <C extends Collection<RiskMeasure>> C retainAllowed( C measures ) {
		for ( Iterator<RiskMeasure> it = measures.iterator(); it.hasNext(); ) {
			RiskMeasure rm = it.next();
			if ( !isAllowed( rm )) {
				it.remove();
			}
		}
		return measures;
	}

	protected abstract void loadQuery( Properties p ) throws ReportException;

	public abstract boolean isCustomized();

	protected abstract boolean hasSlicer();

	public abstract String getName();

	protected abstract void appendQueryParts( StringBuilder sb );

	protected abstract PivotQuery2 getBaseQuery();

	protected abstract String getRowsQuery();

	public abstract List<String> getRowFields();

	/**
	 * Follows the visible order, but the first plot data measure met is replaced by the registry's
	 * expansion and later ones are dropped. Example: visible [A, P1, B, P2] with an expansion [X,
	 * Y] gives [A, X, Y, B].
	 */
	public List<RiskMeasure> getExportMeasures() {
		List<RiskMeasure> result = new ArrayList<RiskMeasure>();
		List<RiskMeasure> visibleMeasures = getVisibleMeasures();
		boolean plotDataAdded = false;
		for ( RiskMeasure rm : visibleMeasures ) {
			if ( RiskMeasure.PLOT_DATA_MEASURES.contains( rm ) ) {
				if( !plotDataAdded ){
					result.addAll( MeasureRegistry.getPlotDataMeasures( this, selectedMeasures ) );
					plotDataAdded = true;
				}
			} else {
				result.add( rm );
			}
		}

		return result;
	}

	protected abstract List<RiskMeasure> getDefaultMeasures();

	/**
	 * The caller's list is changed too, since disallowed measures are removed from it before
	 * measureList copies it.
	 */
	public void setVisibleMeasures( VisibilityList<RiskMeasure> list ) {
		removeUnallowed( list );
		measureList.updateFrom( list );
		refreshAfterChange();
	}

	private void removeUnallowed( VisibilityList<RiskMeasure> list ) {
		// Iterates a set built from the list while removing from the list itself.
		for ( RiskMeasure rm : Messages.toSet( list, RiskMeasure.class )) {
			if ( !isAllowed( rm )) {
				list.remove( rm );
			}
		}
	}

	protected abstract void configureQuery( PivotQuery2 query, boolean portfolio );


	/**
	 * Uses the same plot data expansion as getExportMeasures, so the filters match the export
	 * columns one for one.
	 */
	protected void appendMeasureFilters( StringBuilder sb ) {
		boolean plotDataAdded = false;
		for ( RiskMeasure rm : getVisibleMeasures() ) {
			if (RiskMeasure.PLOT_DATA_MEASURES.contains(rm)) {
				if ( !plotDataAdded ) {
					for ( RiskMeasure plrm : MeasureRegistry.getPlotDataMeasures( this, selectedMeasures ) ) {
						appendMeasure( sb, plrm );
					}
					plotDataAdded = true;
				}
			} else {
				appendMeasure( sb, rm );
			}
		}
	}

	/**
	 * Keeps the same EnumSet instance and replaces its contents.
	 */
	public void setSelectedMeasures( EnumSet<RiskMeasure> set ) {
		selectedMeasures.clear();
		selectedMeasures.addAll( set );
	}

	/**
	 * Hook for appending a single measure to the query; does nothing by default.
	 *
	 * @param sb
	 *          the string builder
	 * @param measure
	 *          the measure to append
	 */
	protected void appendMeasure( StringBuilder sb, RiskMeasure measure ) {
	}

	/**
	 * Returns <code>true</code> if the rows are set up by {@link #configureQuery(PivotQuery2, boolean)} instead of {@link #getRowsQuery()}.
	 */
	protected boolean usesRowQuery() {
		return false;
	}

	protected PivotQuery2 getQuery() {
		return query;
	}

	/**
	 * Updates the sort order.
	 *
	 * @param sortTitle
	 *          the measure to sort by; <code>null</code> or blank is ignored
	 * @param os
	 *          passed on to the sort key
	 */
	public void setSortOrder( String sortTitle, OS os ) {
		// A null or blank title leaves the sort and the dirty flag untouched.
		if( sortTitle == null || sortTitle.trim().isEmpty() ) { return; }

		SortKey newSort = MeasureSortKey.of( RiskMeasure.getRiskMeasure( sortTitle ), os );
		// An equal key is a no-op. The row query is not rebuilt here; the new sort reaches the
		// query on the next updateRowQuery or refreshQueries.
		if ( newSort.equals( sortOrder )) {
			return;
		}
		sortOrder = newSort;
		markDirty();
	}

	public SortKey getSortOrder() {
		return sortOrder;
	}

	/**
	 * Every element but the portfolio ends in a comma, and the trailing comma is dropped. Example:
	 * currency "USD" and nothing else gives "([Currency].[All].[USD])". When nothing is appended
	 * the text is "()", length 2, and null is returned so the slicer is cleared.
	 */
	private String buildQueryString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		appendQueryParts( sb );
		if (currency != null) {
			sb.append( "[Currency]" ).append( ".[All].[" ).append( currency ).append( "]," );
		}
		if ( !accountSelection.getAccount().isAll() ) {
			sb.append( "[Account]" ).append( ".[All].[" ).append( accountSelection.getAccount().account() ).append( "]," );
		}
		if ( !accountSelection.getClearing().isAll() ) {
			String slicerElement = accountSelection.getClearing().getSlicerQueryElement();
			if ( slicerElement != null ) {
				sb.append( slicerElement ).append( "," );
			}

		}
		if ( hasSlicer() ) {
			sb.append( "[Portfolio].[All Portfolios]" ).append( ".[" ).append( portfolio ).append( "]" );
		}
		// drop a trailing comma
		if ( ',' == sb.charAt( sb.length() - 1 ) ) {
			sb.setLength( sb.length() - 1 );
		}
		sb.append( ")" );

		if ( sb.length() == 2 ) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Rebuilds only the slicer; the rows and columns are left as they are.
	 */
	public void refreshQuery() {
		query.setSlicer( buildQueryString() );
	}

	/**
	 * Asks the subclass for a fresh base query on each call and copies both its columns and column
	 * properties.
	 */
	public void updateColumnQuery() {
		final PivotQuery2 base = getBaseQuery();
		query.setColumns( base.getColumns() );
		query.setColumnProperties( base.getColumnProperties() );

		LogWriter.Debug( this, new Object[]{ "COL: " + query.getColumns() } );
	}

	/**
	 * In the second branch the rows are reset from getRowsQuery before the sort is applied, so
	 * repeated calls do not wrap the sort twice. Subclass-configured rows take the
	 * updateQueryState path, which applies the sort itself.
	 */
	public void updateRowQuery() {
		if ( usesRowQuery() ) {
			updateQueryState( true );
		} else {
			query.setNonEmptyRows( true );
			query.setRows( getRowsQuery() );
			applySortOrder();
		}
		LogWriter.Debug( this, new Object[]{ "ROW: " + query.getRows() } );
	}

	/**
	 * Wraps the rows query in a sort on the current sort measure, if that measure is visible.
	 */
	private void applySortOrder() {
		// The rows stay unchanged when there is no sort measure, the measure is hidden, or no
		// matching OLAP column is found. Searching also refreshes the column query.
		RiskMeasure measure = sortOrder.getMeasure();
		if ( measure == null ) {
			return;
		}
		if ( !measureList.contains( measure )) {
			return;
		}

		String olapColumn = findOlapColumn( measure );
		if ( olapColumn == null ) {
			return;
		}
		if ( olapColumn.trim().isEmpty() ) {
			return;
		}

		final String sortedQuery = Messages.sortRows( query.getRows(), olapColumn, sortOrder.getOs(), breakHierarchyOnSort );
		query.setRows( sortedQuery );
	}

	/**
	 * Finds the first OLAP measure of the given measure that occurs in the column query.
	 *
	 * @param measure
	 *          Measure to be sorted.
	 * @return the OLAP measure, or <code>null</code> if none is found
	 */
	private String findOlapColumn( RiskMeasure measure ) {
		// Refreshes the columns first so the search runs against the current base query.
		updateColumnQuery();
		String columnQuery = query.getColumns();

		if ( columnQuery == null ) {
			LogWriter.Warn( this, new Object[]{ "Missing ColumnQuery", query.toString() } );
			return null;
		}

		String olapColumn = null;
		// The three sensitivity measures first try their other related OLAP names; the first one
		// that occurs as a substring of the column text wins, otherwise the basic names below are
		// tried.
		switch ( measure ) {
			case POSITION_SPREAD_SENSITIVITY:
			case MARK_SPREAD_SENSITIVITY:
			case MARK_IR_SENSITIVITY:
				for ( String otherRelatedOlapMeasure : measure.getOtherRelatedOlapMeasures() ) {
					olapColumn = otherRelatedOlapMeasure;
					if ( olapColumn == null ) {
						LogWriter.Warn( this, new Object[]{ "Empty otherRelatedOlapMeasure", measure, Arrays.asList( measure.getOtherRelatedOlapMeasures() ) } );
						continue;
					}
					if ( columnQuery.contains( olapColumn )) {
						return olapColumn;
					}
				}
				break;
			default:
				break;
		}

		// Null names are logged and skipped; the first name contained in the column text is
		// returned.
		for ( String basicAndHandlingNaNOlapMeasure : measure.getBasicAndHandlingNaNOlapMeasures() ) {
			olapColumn = basicAndHandlingNaNOlapMeasure;
			if ( olapColumn == null ) {
				LogWriter.Warn( this, new Object[]{ "Empty basicAndHandlingNaNOlapMeasure", measure, Arrays.asList( measure.getOtherRelatedOlapMeasures() ) } );
				continue;
			}
			if ( columnQuery.contains( olapColumn )) {
				return olapColumn;
			}
		}
		return null;
	}

	/** Rebuilds the column, row and slicer parts of the query. */
	public void refreshQueries() {
		// Columns must come before rows because applySortOrder searches the column text; the
		// slicer is built last from the current selections.
		updateColumnQuery();
		updateRowQuery();
		query.setName( getName() );
		refreshQuery();
		LogWriter.Debug( this, new Object[]{ "PROFILE QUERY", query.toString().replaceAll( "\n", " " ) } );
	}

	/**
	 * Outside custom mode nothing is replaced: customQuery turns on only when the text equals the
	 * current query's string form, and stays off otherwise.
	 */
	public void setQueryText( String text ) {
		if( customQuery ) {
			query = new PivotQuery2( text );
		} else {
			customQuery = text.equals( query.toString() );
		}
	}

	/**
	 * If a custom query is set, clears its parts and refreshes all queries.
	 */
	public boolean resetCustomQuery() {
		// Returns false and does nothing outside custom mode; otherwise it clears rows, columns
		// and slicer so refreshQueries rebuilds all of them.
		if ( !customQuery ) {
			return false;
		}
		query.setRows( null );
		query.setColumns( null );
		query.setSlicer( null );
		refreshQueries();
		return true;
	}

	public void updateQueryState( boolean fromUser ) {
		// A query without text or columns is rebuilt in full before the subclass configures it;
		// fromUser is passed as configureQuery's second argument, and the sort is applied
		// afterwards.
		if ( query.getText() == null || query.getColumns() == null ) {
			LogWriter.Info( this, new Object[]{ "Reset query", getPortfolio() } );
			refreshQueries();
		}
		configureQuery( query, fromUser );
		applySortOrder();
	}

	public boolean isCustomQuery() {
		return customQuery;
	}

	public void setCustomQuery( boolean customQuery ) {
		this.customQuery = customQuery;
	}

	public TabCategory getTabCategory() {
		return tabCategory;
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
	 * Forces non-empty rows on each call and rebuilds the query when it has no text; the returned
	 * value is the string form, not getText.
	 */
	public String getQueryText() {
		query.setNonEmptyRows( true );
		String queryString = query.getText();
		if ( queryString == null ) {
			refreshQueries();
		}
		queryString = query.toString();

		return queryString;
	}

	public void clearDirty() {
		this.dirty = false;
	}

	protected void markDirty() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public PivotSettings getSettings() {
		return settings;
	}

	public void setPivotUtil( PivotSettings pivotUtil ) {
		this.settings = pivotUtil;
	}

	public void setPosition( int position ) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public AccountKey getAccountSelection() {
		return accountSelection;
	}

	public boolean isBreakHierarchyOnSort() {
		return breakHierarchyOnSort;
	}

	public boolean needsAggregation() {
		// What-if reports never qualify, because isMultiClearing is false for them.
		return isMultiClearing() && visibleByDefault && accountSelection.getClearing().isAggregated();
	}

	public boolean needsPartitionedQuery() {
		// Example: a non-what-if multi-account report with all accounts selected on a feed without
		// partitions returns true.
		return !isWhatIf() && usesMultiAccount() && accountSelection.getAccount().isAll() && !RiskFeedCompatibility.hasPartitions();
	}

	public boolean isPortfolioOrHierarchyQuery() {
		return !isWhatIf() && isHierarchyEnabled() && !isMultiAccount() && !RiskFeedCompatibility.hasPartitions();
	}

	public boolean needsPortfolioQuery() {
		return !isWhatIf() && isStrategyEnabled() && !isMultiAccount() && RiskFeedCompatibility.hasPartitions();
	}

	public boolean usesMultiAccount() {
		// Amounts to multiAccount or sortEnabled, so enabling the sort makes a single-account
		// report count as multi-account.
		if ( multiAccount ) {
			return true;
		}

		if ( !sortEnabled ) {
			return false;
		}

		return true;
	}

	public boolean isHierarchyEnabled() {
		return hierarchyEnabled;
	}

	public boolean isLongShortEnabled() {
		return longShortEnabled;
	}

	public boolean isStrategyEnabled() {
		return strategyEnabled;
	}

	public void setPortfolio( String portfolio ) {
		// Rebuilds the slicer at once, unlike setCurrency and setAccountSelection, which only
		// store the value until the next refreshQuery.
		this.portfolio = portfolio;
		refreshQuery();
	}

	public String getPortfolio() {
		return portfolio;
	}

	public boolean isWhatIf() {
		return whatIf;
	}

	public boolean isMultiAccount() {
		return multiAccount;
	}

	public boolean isMultiClearing() {
		return !whatIf && multiClearing;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency( String currency ) {
		this.currency = currency;
	}

	public void setSortEnabled( boolean sortEnabled ) {
		if ( this.sortEnabled == sortEnabled ) {
			return;
		}
		this.sortEnabled = sortEnabled;
		markDirty();
	}

	public void setHierarchyEnabled( boolean hierarchyEnabled ) {
		if ( this.hierarchyEnabled == hierarchyEnabled ) {
			return;
		}
		this.hierarchyEnabled = hierarchyEnabled;
		markDirty();
	}

	public void setVisibleByDefault( boolean visibleByDefault ) {
		if ( this.visibleByDefault == visibleByDefault ) {
			return;
		}
		this.visibleByDefault = visibleByDefault;
		markDirty();
	}

	public boolean isVisibleByDefault() {
		return visibleByDefault;
	}

	public void setLongShortEnabled( boolean enabled ) {
		if ( this.longShortEnabled == enabled ) {
			return;
		}
		this.longShortEnabled = enabled;
		markDirty();
	}

	public void setStrategyEnabled( boolean enabled ) {
		if ( this.strategyEnabled == enabled ) {
			return;
		}
		this.strategyEnabled = enabled;
		markDirty();
	}

	/**
	 * Sets the report's selected portfolio(s).
	 *
	 * @param accountKey
	 *          the new selection
	 */
	public void setAccountSelection( AccountKey accountKey ) {
		// Objects.equals also covers a null selection; the slicer is not rebuilt here.
		if ( Objects.equals( accountKey, accountSelection ) ) {
			return;
		}
		accountSelection = accountKey;
		markDirty();
	}

	protected static String wrapKey( String key ) {
		// Sized exactly for the key plus two braces; "abc" gives "{abc}".
		return new StringBuilder( key.length() + 2 ).append( "{" ).append( key ).append( "}" ).toString();
	}

	public boolean isAllowed( RiskMeasure rm ) {
		// A measure must be in the list's items and allowed by itself. What-if reports exclude
		// ONLY_FOR_REAL_REPORTS and other reports exclude ONLY_FOR_WHAT_IF_REPORTS. Multi-account
		// reports drop NOT_FOR_MULTIPLE_ACCOUNTS, and DECR plot data measures are always excluded.
		Set<RiskMeasure> measures = isWhatIf() ? RiskMeasure.ONLY_FOR_REAL_REPORTS: RiskMeasure.ONLY_FOR_WHAT_IF_REPORTS;
		return measureList.allItems().contains( rm )
				&& rm.isAllowed()
				&& !measures.contains( rm )
				&& !(multiAccount && RiskMeasure.NOT_FOR_MULTIPLE_ACCOUNTS.contains( rm ))
				&& !RiskMeasure.DECR_PLOT_DATA_MEASURES.contains( rm );
	}

	public boolean isFirstRowFixable() {
		return firstRowFixable;
	}

	public boolean isVisible( RiskMeasure rm ) {
		return isAllowed( rm ) && measureList.contains( rm );
	}

	public final void setMeasureVisible( RiskMeasure rm, boolean visible ) {
		setMeasureVisibility( visible, rm );
	}

	/** Returns a set of the allowed measures of the measure list */
	public final Set<RiskMeasure> getMeasureSetCopy() {
		// Built from the measure list itself, then filtered by isAllowed.
		return retainAllowed( Messages.toSet( measureList, RiskMeasure.class ));
	}

	/**
	 * When the sort measure is no longer in the list, the sort is cleared and the rows are rebuilt
	 * so the sort wrapper disappears from the query.
	 */
	private void resetSortIfInvalid() {
		RiskMeasure measure = sortOrder.getMeasure();
		if ( measure == null ) {
			return;
		}
		if ( measureList.contains( measure )) {
			return;
		}
		sortOrder = SortKey.EMPTY;
		updateRowQuery();
	}

	public final void setMeasureVisibility( boolean visible, RiskMeasure measure ) {
		setMeasuresVisibility( visible, Collections.singleton( measure ));
	}

	public final void setMeasuresVisibility( boolean visible, Collection<RiskMeasure> measures ) {
		// Showing filters through retainAllowed first; hiding removes the measures as given.
		// Refresh and dirty marking happen only if the list changed.
		boolean changed = visible
				? measureList.addAll( retainAllowed( Messages.toSet( measures, RiskMeasure.class )))
				: measureList.removeAll( measures );
		if ( changed ) {
			refreshAfterChange();
		}
	}

	/**
	 * Sets the visibility of the given measures.
	 *
	 * @throws ReportException
	 *           if no measures are left.
	 */
	protected final void setRequiredMeasures( boolean visible, RiskMeasure... required ) throws ReportException {
		// The empty check runs even when nothing changed, so a report already without measures
		// also throws.
		setMeasuresVisibility( visible, Arrays.asList( required ));
		if ( measureList.isEmpty() ) {
			throw new ReportException();
		}
	}

	public final void setMeasures( Collection<RiskMeasure> selectedMeasures ) {
		// Disallowed measures are dropped; an empty result is ignored by replaceMeasures.
		Set<RiskMeasure> measures = retainAllowed( Messages.toSet( selectedMeasures, RiskMeasure.class ));
		replaceMeasures( measures );
	}

	private void replaceMeasures( Set<RiskMeasure> measures ) {
		// An empty set or the same set as now is a no-op and leaves the dirty flag untouched.
		if ( measures.isEmpty() || Objects.equals( measures, Messages.toSet( measureList, RiskMeasure.class ))) {
			return;
		}
		measureList.replaceWith( measures );
		refreshAfterChange();
	}

	public void swapMeasures( RiskMeasure src, RiskMeasure dest ) {
		// Refreshes and marks dirty whether or not the swap moved anything.
		measureList.swap( src, dest );
		refreshAfterChange();
	}

	public void moveMeasuresInFrontOf( RiskMeasure dest, Collection<RiskMeasure> srcMeasures ) {
		// Moves are applied one by one in the collection's order, each in front of dest.
		for ( RiskMeasure rm : srcMeasures ) {
			measureList.moveInFrontOf( rm, dest );
		}
		refreshAfterChange();
	}

	/**
	 * Moves a measure by the given offset in the export order, taking the PLOT_DATA measures into account.
	 */
	public void moveMeasure( RiskMeasure measure, int offset ) {
		if ( offset == 0 ) {
			return;
		}
		List<RiskMeasure> exportMeasures = getExportMeasures();

		boolean plotDataContained = MoreCollections.containsAny( exportMeasures, RiskMeasure.PLOT_DATA_MEASURES);
		if ( !plotDataContained ) {
			measureList.moveItemBy( measure, offset );
			refreshAfterChange();
			return;
		}
		boolean isPlotData = RiskMeasure.PLOT_DATA_MEASURES.contains( measure );

		MoveDirection direction = offset > 0 ? MoveDirection.INCREMENT : MoveDirection.DECREMENT;
		int relativeOffset = Math.abs( offset );
		int oldPosition = exportMeasures.indexOf( measure );
		int newPosition = oldPosition + offset;
		// The window covers positions between the old and new place, old excluded. Moving +3 from
		// 0 covers 1 to 3; moving -2 from 4 covers 2 to 3.
		int start = direction == MoveDirection.INCREMENT ? oldPosition + 1 : newPosition;
		int end = direction == MoveDirection.INCREMENT ? newPosition + 1 : oldPosition;

		Set<RiskMeasure> localMeasures = isPlotData? RiskMeasure.PLOT_DATA_MEASURES: RiskMeasure.DECR_PLOT_DATA_MEASURES;


			// Each window measure in localMeasures removes one step, floored at zero. Example: in
			// [A, X, Y, B], where X and Y are DECR plot data measures also in PLOT_DATA_MEASURES,
			// moving A by +3 matches X and Y, so A moves one list step.
			for ( RiskMeasure rm : exportMeasures.subList( start, end )) {
				if ( localMeasures.contains( rm )) {
					relativeOffset = Math.max( relativeOffset - 1, 0 );
				}
			}

		if ( plotDataContained && isPlotData ) {
			// single steps but jumping over PLOT_DATA measures
			List<RiskMeasure> copy = new ArrayList<RiskMeasure>( measureList );
			copy.retainAll( RiskMeasure.INCR_PLOT_DATA_MEASURES );
			RiskMeasure[] pdmRef = copy.toArray( new RiskMeasure[copy.size()] );
			for ( int i = 0; i < relativeOffset; i++ ) {
				measureList.moveOneStepIn( direction, pdmRef );
			}
		} else {
			// walk over the PLOT_DATA measures next to the new position
			if ( RiskMeasure.PLOT_DATA_MEASURES.contains( exportMeasures.get( newPosition ) )) {
				int sign = offset > 0 ? 1: -1;
				while ( newPosition + sign >= 0 && newPosition + sign < exportMeasures.size() && RiskMeasure.PLOT_DATA_MEASURES.contains( exportMeasures.get( newPosition + sign ))) {
					newPosition += sign;
					if ( RiskMeasure.INCR_PLOT_DATA_MEASURES.contains( exportMeasures.get( newPosition ))) {
						relativeOffset++;
					}
				}
			}
			measureList.moveItemBy( measure, direction == MoveDirection.INCREMENT ? relativeOffset : -relativeOffset);
		}
		refreshAfterChange();
	}

	/**
	 * Dirty is marked first; the sort check after it may rebuild the rows.
	 */
	private void refreshAfterChange() {
		markDirty();
		resetSortIfInvalid();
	}

	/** @return property key for a measure */
	private static String measureKey( RiskMeasure rm ) {
		// Example: a measure whose export name is "Foo" gets the key "_rm.Foo".
		return RM_PREFIX + rm.getExportName();
	}
}
