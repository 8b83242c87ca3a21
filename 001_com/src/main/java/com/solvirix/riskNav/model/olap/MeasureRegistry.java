package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.olap.RiskMeasure.RiskMeasureTextAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lists of measures the reports and the grid ask for: the measure of a grid column, the
 * default measures of each report kind, the plot measures of a selection and the measure texts.
 */
public final class MeasureRegistry {

	/** Every measure the program knows. */
	public static final Set<RiskMeasure> KNOWN_MEASURES = Collections.unmodifiableSet(EnumSet.allOf(RiskMeasure.class));

	/** The plot data measures: their captions show the plot slicer's values, so menus read them each time. */
	public static final Set<RiskMeasure> DYNAMIC_CAPTION_MEASURES = RiskMeasure.PLOT_DATA_MEASURES;

	private static final String SHORT = "Short";
	private static final String LONG = "Long";
	private static final String PERC = "Perc";

	private MeasureRegistry() {
	}

	// *** short/long columns: the base measure and the first column of its pair (the long one) ***

	/** The measure split into <code>measure</code> and its short or long twin, null if it is no such part. */
	public static RiskMeasure findBase(RiskMeasure measure) {
		if (measure == null) {
			return null;
		}
		// "Short" is tried before "Long"; for example XShort gives X only when X is itself a
		// constant.
		String name = measure.name();
		if (name.endsWith(SHORT)) {
			return byName(name.substring(0, name.length() - SHORT.length()));
		}
		if (name.endsWith(LONG)) {
			return byName(name.substring(0, name.length() - LONG.length()));
		}
		return null;
	}

	/**
	 * Same result as findBase.
	 */
	public static RiskMeasure canonical(RiskMeasure measure) {
		return findBase(measure);
	}

	/** The long column of <code>measure</code>'s pair (the first of the two a report shows), else the measure itself. */
	public static RiskMeasure findAlternate(RiskMeasure measure) {
		if (measure == null) {
			return null;
		}
		// A measure with no base uses its own name, so X gives XLong when both XLong and XShort
		// exist.
		RiskMeasure base = findBase(measure);
		String baseName = (base == null ? measure : base).name();
		RiskMeasure longColumn = byName(baseName + LONG);
		// Both twins must exist; a lone XLong or XShort returns the measure unchanged.
		return longColumn != null && byName(baseName + SHORT) != null ? longColumn : measure;
	}

	public static RiskMeasure alternate(RiskMeasure measure) {
		return findAlternate(measure);
	}

	/** The per-contract form of <code>measure</code> (PerContractDelta for Delta), else the measure itself. */
	public static RiskMeasure getIndividualMeasure(RiskMeasure measure) {
		// Null stays null, as does a measure with no per-contract constant.
		RiskMeasure individual = measure == null ? null : byName("PerContract" + measure.name());
		return individual == null ? measure : individual;
	}

	// *** value/percentage display of a column ***

	/** The measure shows either as a value or as a percentage (it has a twin of the other kind). */
	public static boolean isEditable(RiskMeasure measure) {
		return measure != null && displayTwin(measure) != null;
	}

	/** The measure is the value form of its value/percentage pair. */
	public static boolean isValueDisplay(RiskMeasure measure) {
		// The side suffix is removed first, so XPercLong counts as the percentage form, not the
		// value form.
		return isEditable(measure) && !stripSide(measure.name()).endsWith(PERC);
	}

	private static RiskMeasure displayTwin(RiskMeasure measure) {
		String name = measure.name();
		// For XPercLong the core is XPerc and the side is Long, and the twin is XLong. For XShort
		// the twin is XPercShort.
		String core = stripSide(name);
		String side = name.substring(core.length());
		return core.endsWith(PERC)
				? byName(core.substring(0, core.length() - PERC.length()) + side)
				: byName(core + PERC + side);
	}

	private static String stripSide(String name) {
		if (name.endsWith(SHORT)) {
			return name.substring(0, name.length() - SHORT.length());
		}
		if (name.endsWith(LONG)) {
			return name.substring(0, name.length() - LONG.length());
		}
		return name;
	}

	/**
	 * Turns an unknown name into null, so suffix probing never throws.
	 */
	private static RiskMeasure byName(String name) {
		try {
			return RiskMeasure.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The measure shown in <code>column</code> of the grid, null for a header column or an unknown measure. */
	public static RiskMeasure getMeasure(PivotTable table, int column) {
		PivotModel model = table == null ? null : table.getModel();
		// Checks the column bounds before asking the model for members, so an out-of-range column
		// returns null.
		if (model == null || column < 0 || column >= model.getColumnCount()) {
			return null;
		}
		// The first measure member decides the result; a column with none is a header column.
		for (MyMember m : model.getColumnMembers(column)) {
			if (m.isMeasure()) {
				return RiskMeasure.getRiskMeasure(m.getName());
			}
		}
		return null;
	}

	public static RiskMeasure findMeasure(PivotTable table, int column) {
		return getMeasure(table, column);
	}

	public static RiskMeasure measureAt(PivotTable table, int column) {
		return getMeasure(table, column);
	}

	/**
	 * The plot measures a report shows, in their order: those ticked but the selected ones (the tab
	 * model selects those of the slicers set to 0 %, whose column would show nothing).
	 */
	public static List<RiskMeasure> getPlotMeasures(Report report, Set<RiskMeasure> selected) {
		// The order comes from INCR_PLOT_DATA_MEASURE_ORDER, not from the selection. Both
		// arguments must be non-null, and an empty selection keeps every visible plot measure.
		List<RiskMeasure> result = new ArrayList<>();
		for (RiskMeasure m : RiskMeasure.INCR_PLOT_DATA_MEASURE_ORDER) {
			if (report.isMeasureVisible(m) && !selected.contains(m)) {
				result.add(m);
			}
		}
		return result;
	}

	public static List<RiskMeasure> getPlotDataMeasures(Report report, Set<RiskMeasure> selected) {
		return getPlotMeasures(report, selected);
	}

	/** Size and value, then the bond measures. */
	public static List<RiskMeasure> getBondMeasures() {
		List<RiskMeasure> result = new ArrayList<>();
		result.add(RiskMeasure.Size);
		result.add(RiskMeasure.Value);
		// Size and Value come first. If either is also in the BOND group, it appears twice.
		result.addAll(ofGroup(RiskMeasure.Group.BOND));
		return result;
	}

	/** The VaR measures. */
	public static List<RiskMeasure> getVarMeasures() {
		return named("Var");
	}

	/** The margin sensitivity measures. */
	public static List<RiskMeasure> getMarginSensitivityMeasures() {
		return named("MarginSens");
	}

	public static List<RiskMeasure> marginMeasures() {
		return getMarginSensitivityMeasures();
	}

	/** The P&L measures. */
	public static List<RiskMeasure> pnlMeasures() {
		List<RiskMeasure> result = new ArrayList<>();
		for (RiskMeasure m : RiskMeasure.values()) {
			// The prefix test ignores case, so Pnl and PNL both match, but only inside
			// PORTFOLIO_ANALYSIS.
			if (m.getGroup() == RiskMeasure.Group.PORTFOLIO_ANALYSIS && m.name().toUpperCase().startsWith("PNL")) {
				result.add(m);
			}
		}
		return result;
	}

	public static List<RiskMeasure> getPnlMeasures() {
		return pnlMeasures();
	}

	/** The measures of the position profiles: all but the bond, VaR and margin sensitivity ones. */
	public static List<RiskMeasure> getProfileMeasures() {
		List<RiskMeasure> result = new ArrayList<>();
		// Overlap between the excluded lists is harmless, as only membership is tested.
		List<RiskMeasure> other = new ArrayList<>(ofGroup(RiskMeasure.Group.BOND));
		other.addAll(getVarMeasures());
		other.addAll(getMarginSensitivityMeasures());
		// The result keeps the enum declaration order.
		for (RiskMeasure m : RiskMeasure.values()) {
			if (!other.contains(m)) {
				result.add(m);
			}
		}
		return result;
	}

	/** The plot data measures, whose content each user defines. */
	public static Set<RiskMeasure> getCustomMeasures() {
		return RiskMeasure.PLOT_DATA_MEASURES;
	}

	/** The caption or header text of every measure. */
	public static Map<RiskMeasure, String> getMeasureTexts(Object portfolio, RiskMeasureTextAccessor accessor) {
		Map<RiskMeasure, String> result = new EnumMap<>(RiskMeasure.class);
		// Every constant gets an entry, in declaration order, whatever the portfolio is.
		for (RiskMeasure m : RiskMeasure.values()) {
			result.put(m, accessor.getText(m));
		}
		return result;
	}

	/** The texts of every measure for a portfolio's total value type (the same texts for each type). */
	public static Map<RiskMeasure, String> getMeasureTexts(Object portfolio, PortfolioTotalValueType valueType, Object model, Object settings, RiskMeasureTextAccessor accessor) {
		return getMeasureTexts(portfolio, accessor);
	}

	public static Map<RiskMeasure, String> getPatterns(Object portfolio, PortfolioTotalValueType valueType, Object model, RiskMeasureTextAccessor accessor) {
		return getMeasureTexts(portfolio, accessor);
	}

	public static Map<RiskMeasure, String> getTextMap(Object portfolio, RiskMeasureTextAccessor accessor) {
		return getMeasureTexts(portfolio, accessor);
	}

	public static Map<RiskMeasure, String> getTexts(Object portfolio, RiskMeasureTextAccessor accessor) {
		return getMeasureTexts(portfolio, accessor);
	}

	public static Map<RiskMeasure, String> textsFor(Object model, RiskMeasureTextAccessor accessor) {
		return getMeasureTexts(model, accessor);
	}

	private static List<RiskMeasure> ofGroup(RiskMeasure.Group group) {
		List<RiskMeasure> result = new ArrayList<>();
		for (RiskMeasure m : RiskMeasure.values()) {
			if (m.getGroup() == group) {
				result.add(m);
			}
		}
		return result;
	}

	private static List<RiskMeasure> named(String prefix) {
		List<RiskMeasure> result = new ArrayList<>();
		for (RiskMeasure m : RiskMeasure.values()) {
			// The match is case-sensitive, runs across all groups and keeps declaration order.
			if (m.name().startsWith(prefix)) {
				result.add(m);
			}
		}
		return result;
	}
}
