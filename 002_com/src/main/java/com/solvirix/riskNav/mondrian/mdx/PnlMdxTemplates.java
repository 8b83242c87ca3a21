/*
 * Expands the P&L short/long placeholders in schema XML by loading one resource per base P&L
 * measure, splitting it into a measure part and a calculated-member part, and substituting the
 * side label and comparison into each. calcMeasureMap folds each Short/Long variant onto its base
 * measure, and templateCache keeps the split parts per base measure so both sides share one load.
 * Both maps are filled in the static initializer before any method can run.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PnlMdxTemplates {

	private static final String pnlMeasurePlaceholder = "${PnlShortLongMeasure}";
	private static final String pnlCalcMemberPlaceholder = "${PnlShortLongCalcMem}";
	private static final String shortLongPlaceholder = "${ShortLong}";
	private static final String relationPlaceholder = "${relation}";
	private static final String calcMembersSeparator = "<!-- CalculatedMembers -->";


	private PnlMdxTemplates() {
	}

	public static String expandPnlShortLong(String contentXml, Set<RiskMeasure> measures) {

		// isTestMode holds isEnabled() here; when it is false the loop breaks on its first key,
		// nothing is selected, and both placeholders are just removed.
		var isTestMode = MdxMeasureTemplates.isEnabled();

		var selectedMeasures = new ArrayList<RiskMeasure>();

		// HashMap key order is unspecified, so the order of appended snippets does not follow the
		// order of the put calls.
		for (var requestedMeasure : calcMeasureMap.keySet()) {
			var isSelected = measures.contains(requestedMeasure);

			if (!isTestMode)
				break;

			if (isSelected)
				selectedMeasures.add(requestedMeasure);
		}

		if (selectedMeasures.size() == 0)
			return contentXml.replace(pnlMeasurePlaceholder, "").replace(pnlCalcMemberPlaceholder, "");

		var measuresTemplate = new StringBuilder(selectedMeasures.size() * 1536);
		var calcMembersTemplate = new StringBuilder(selectedMeasures.size() * 1024);

		for (var measure : selectedMeasures) {
			var xmlParts = templatesFor(measure);
			// PnLDayLong has no "Short" in its name, so it gets label "Long" and relation "&gt;=";
			// PnLPercShort gets "Short" and "&lt;".
			var isShort = measure.name().contains("Short");

			if (isTestMode) {

				var measureLabel = isShort ? "Short" : "Long";
				var relation = isShort ? "&lt;" : "&gt;=";

				// Part 0 goes to the measures placeholder and part 1 to the calculated members;
				// the empty fallback also has two parts, so indexing holds.
				measuresTemplate.append(xmlParts[0].replace(shortLongPlaceholder, measureLabel).replace(relationPlaceholder, relation));
				calcMembersTemplate.append(xmlParts[1].replace(shortLongPlaceholder, measureLabel).replace(relationPlaceholder, relation));
			}

		}

		return contentXml
				.replace("${PnlShortLongMeasure}", measuresTemplate.toString())
				.replace(pnlCalcMemberPlaceholder, calcMembersTemplate.toString());
	}

	private static String[] loadTemplates(String measure) {
		var result = emptyTemplates;

		var isTestMode = MdxMeasureTemplates.isEnabled();

		// e.g. base measure PnL gives "ShortLong.PnL.xml".
		var resourceName = "ShortLong." + measure + ".xml";

		var xmlContent = MdxTemplateIo.loadTemplateResource(resourceName);

		if (isTestMode && xmlContent == null)
			return result;

		// String.split drops trailing empty strings, so a file ending with the separator yields
		// one part and is rejected below.
		result = xmlContent.split(calcMembersSeparator);

		if (isTestMode)
			if (result.length != 2) {
				result = emptyTemplates;
				LogWriter.Error(PnlMdxTemplates.class, "Template resource can not be parsed:", resourceName);
			}

		return result;
	}

	private static String[] templatesFor(RiskMeasure selectedMeasure) {
		// Both sides map to the same base, so PnLShort and PnLLong share the single
		// ShortLong.PnL.xml cache entry.
		var calcMeasure = calcMeasureMap.get(selectedMeasure);
 		var isTestMode = MdxMeasureTemplates.isDisabled();

 		var result = templateCache.get(calcMeasure);

 		// When disabled, only an already cached entry is returned, possibly null; loading and
 		// caching happen only otherwise.
 		if (isTestMode)
 			return result;

		if (result == null) {
			result = loadTemplates(calcMeasure.name());
			templateCache.put(calcMeasure, result);
		}

		return result;
	}

	/**
	 * Keys are the ten requested side measures; values are the five base measures that name the
	 * template resources.
	 */
	private static Map<RiskMeasure, RiskMeasure> calcMeasureMap;
	private static Map<RiskMeasure, String[]> templateCache = null;
	/**
	 * Shared fallback for missing or malformed resources, with two empty parts so callers can
	 * index 0 and 1.
	 */
	private static String[] emptyTemplates = new String[] { "", "" };

	static {
		calcMeasureMap = new HashMap<>();

		calcMeasureMap.put(RiskMeasure.PnLShort, RiskMeasure.PnL);
		calcMeasureMap.put(RiskMeasure.PnLLong, RiskMeasure.PnL);

		calcMeasureMap.put(RiskMeasure.PnLPercShort, RiskMeasure.PnLPerc);
		calcMeasureMap.put(RiskMeasure.PnLPercLong, RiskMeasure.PnLPerc);

		calcMeasureMap.put(RiskMeasure.PnLRealizedShort, RiskMeasure.PnLRealized);
		calcMeasureMap.put(RiskMeasure.PnLRealizedLong, RiskMeasure.PnLRealized);

		calcMeasureMap.put(RiskMeasure.PnLTotalShort, RiskMeasure.PnLTotal);
		calcMeasureMap.put(RiskMeasure.PnLTotalLong, RiskMeasure.PnLTotal);

		calcMeasureMap.put(RiskMeasure.PnLDayShort, RiskMeasure.PnLDay);
		calcMeasureMap.put(RiskMeasure.PnLDayLong, RiskMeasure.PnLDay);

		templateCache = new HashMap<>();
	}

}
