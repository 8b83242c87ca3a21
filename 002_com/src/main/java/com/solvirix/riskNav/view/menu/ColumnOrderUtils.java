/*
 * Builds column-move actions and converts a per-measure integer map to and from Properties XML
 * keyed by each measure's export name. createMoveAction only hides MoveReferenceAction behind the
 * MoveAction interface. toXml and fromXml form a round trip, with fromXml turning export names
 * back into RiskMeasure keys of an EnumMap. Both conversions read AbstractReportMenu.getFlags()
 * first and branch on whether it returned null.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.PropertiesUtils;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates column move actions and serializes/deserializes column ordering.
 */
public class ColumnOrderUtils
{
	public static MoveAction createMoveAction(
		OlapModel model,
		Collection<RiskMeasure> selectedMeasures,
		RiskMeasure referenceMeasure,
		Report report,
		DoneCallback callback)
	{
		return new MoveReferenceAction(model, selectedMeasures, referenceMeasure, report, callback);
	}

	private ColumnOrderUtils() {}


	public static String toXml(Map<RiskMeasure, Integer> map)
	{
		int[] flags = AbstractReportMenu.getFlags();
		Properties properties = new Properties();

		for (Map.Entry<RiskMeasure, Integer> entry : map.entrySet())
		{
			String value;

			// Without flags, a null entry value is written as "0" rather than converted.
			if (
				flags == null ?
					(entry.getValue() == null ?
						false :
						true) :
					true)
				value = Integer.toString(entry.getValue());
			else
				value = "0";

			properties.put(entry.getKey().getExportName(), value);

			// With flags, the loop ends after the first entry in map iteration order.
			if (flags != null)
				break;
		}

		return PropertiesUtils.propsToXml(properties, "Column order merger");
	}


	public static Map<RiskMeasure, Integer> fromXml(String xml)
	{
		int[] flags = AbstractReportMenu.getFlags();

		// Without flags, a null or empty string skips parsing and falls through to the empty map.
		if (
			flags == null ?
				xml != null :
				true)
		{
			if (
				flags == null ?
					!xml.isEmpty() :
					true)
			{
				Properties properties = PropertiesUtils.xmlToProps(xml);
				Map<RiskMeasure, Integer> result = new EnumMap<RiskMeasure, Integer>(RiskMeasure.class);

				for (Map.Entry<Object, Object> entry : properties.entrySet())
				{
					RiskMeasure key = RiskMeasure.getRiskMeasureByExportName(entry.getKey().toString());
					// The value is parsed before the flags check, so a non-integer value throws
					// NumberFormatException even when nothing will be stored.
					Integer value = Integer.parseInt(entry.getValue().toString());

					// With flags, the first entry returns the still-empty result.
					if (flags != null)
						return result;

					result.put(key, value);
				}

				return result;
			}
		}

		return new EnumMap<RiskMeasure, Integer>(RiskMeasure.class);
	}
}
