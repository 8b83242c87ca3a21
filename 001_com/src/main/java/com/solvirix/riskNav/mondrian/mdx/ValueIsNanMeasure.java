/*
 * Emits or omits the hidden calculated member Value Is NaN, keyed on capture group 2.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ValueIsNanMeasure extends AbstractCaptionPart {
    ValueIsNanMeasure(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        String s = matcher.group(2);
        // With no constants array, "Summary" gets a formula that, for Contract ordinal below 2
        // (&#60; encodes <), yields 'T' when Value RAW Is NaN or Conv RAW Is NaN is non-empty and
        // a null string otherwise. At deeper levels it casts Value RAW Is NaN to a string. Any
        // other group gives empty text, and with the array present group 2 is returned unchanged.
        if (rnc == null) {
            if (Objects.equals(s,"Summary")) {
                s =
                        "<CalculatedMember name=\"Value Is NaN\" caption=\"Value Is NaN\" formula=\"IIf([Contract].CurrentMember.Level.Ordinal &#60; 2, "
                                + "            IIF ( (NOT [Measures].[Value RAW Is NaN] IS EMPTY) OR (NOT [Measures].[Conv RAW Is NaN] IS EMPTY), 'T', Cast(NULL as String)), "
                                + "            Cast([Measures].[Value RAW Is NaN] as String)"
                                + "            ) \" dimension=\"Measures\" visible=\"false\"/>";
            } else {
                s = "";
            }
        }
        return s;
    }
}
