/*
 * Supplies the hidden "Value Is NaN" calculated member when templates are not disabled and
 * captured group 2 is "Summary", an empty string for any other group 2, and the group 2 text
 * itself when disabled.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ValueNanMember extends BaseReplacement {
    ValueNanMember(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean disabled = MdxMeasureTemplates.isDisabled();
        String member = matcher.group(2);
        if (!disabled) {
            // Above the Contract Symbol level (&#60; encodes <) the member answers 'T' if either
            // NaN measure is non-empty, else a null string; at Symbol level and below it passes
            // Value RAW Is NaN through as a string.
            member = "Summary".equals(member)
                    ? "<CalculatedMember name=\"Value Is NaN\" caption=\"Value Is NaN\" dimension=\"Measures\" visible=\"false\">\n"
                    + "  <Formula>\n"
                    + "    IIf( [Contract].CurrentMember.Level.Ordinal &#60; [Contract].[Symbol].Ordinal, \n"
                    + "         IIF( (NOT [Measures].[Value RAW Is NaN] IS EMPTY) OR (NOT [Measures].[Conv RAW Is NaN] IS EMPTY), \n"
                    + "              'T', Cast(NULL as String)), \n"
                    + "         Cast([Measures].[Value RAW Is NaN] as String))\n"
                    + "  </Formula>\n"
                    + "</CalculatedMember>\n"
                    : "";
        }
        return member;
    }
}
