/*
 * Emits or omits a hidden measure definition, written as XML, that sums value times conversion;
 * the choice is keyed on capture group 1.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ConvertedValueMeasure extends AbstractCaptionPart {
    ConvertedValueMeasure(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        String s = matcher.group(1);
        // With no constants array, "Summary" gets the ConvertedValueWithoutVirtualFx measure, and
        // every other group, null too, gets an empty string, so no measure is inserted. With the
        // array present, group 1 is passed through. ValueCalculatedMember refers to this measure
        // at Contract level 0.
        if (rnc == null) {
            if (Objects.equals(s,"Summary")) {
                // The SQL yields NULL when ${IsVirtualForex} holds or when either NaN column is
                // 'T'. The ${IsVirtualForex} placeholder is left unexpanded in the returned text.
                s =
                        "<Measure name=\"ConvertedValueWithoutVirtualFx\" aggregator=\"sum\" formatString=\"RISK_FRMT_VALUE\" visible=\"false\">\n"
                                + "    <MeasureExpression>\n"
                                + "    <SQL dialect=\"generic\">\n"
                                + "        CASEWHEN(${IsVirtualForex} OR VALUEISNAN = 'T' OR CONVERSIONISNAN = 'T', NULL, (FACT_TABLE.VALUE * FACT_TABLE.CONVERSION))\n"
                                + "    </SQL>\n"
                                + "    </MeasureExpression>\n"
                                + "</Measure>";
            } else {
                s = "";
            }
        }
        return s;
    }
}
