/*
 * While templates are enabled, emits for "Summary" in captured group 1 a hidden summed measure of
 * value times conversion that is NULL for virtual forex rows or NaN value or conversion, and an
 * empty string for other modes; otherwise group 1 is echoed.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class VirtualFxFreeMeasure extends BaseReplacement {
    VirtualFxFreeMeasure(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean enabled = MdxMeasureTemplates.isEnabled();
        final String mode = matcher.group(1);
        if (enabled) {
            // ${IsVirtualForex} is left in the returned text as a placeholder.
            return "Summary".equals(mode)
                    ? "<Measure name=\"ConvertedValueWithoutVirtualFx\" aggregator=\"sum\" formatString=\"RISK_FRMT_VALUE\" visible=\"false\">\n"
                    + "    <MeasureExpression>\n"
                    + "    <SQL dialect=\"generic\">\n"
                    + "        CASEWHEN(${IsVirtualForex} OR VALUEISNAN = 'T' OR CONVERSIONISNAN = 'T', NULL, (FACT_TABLE.VALUE * FACT_TABLE.CONVERSION))\n"
                    + "    </SQL>\n"
                    + "    </MeasureExpression>\n"
                    + "</Measure>"
                    : "";
        }
        return mode;
    }
}
