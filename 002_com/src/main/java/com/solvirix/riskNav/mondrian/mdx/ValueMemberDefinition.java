/*
 * Produces the Mondrian schema XML for the visible "Value" calculated measure when templates are
 * enabled, choosing one of two formulas by captured group 2, and fills its caption from captured
 * group 1.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ValueMemberDefinition extends BaseReplacement {
    ValueMemberDefinition(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean enabled = MdxMeasureTemplates.isEnabled();
        String member = matcher.group(2);
        if (enabled) {
            // For "Summary" the formula steps by Contract level: ordinal 0 shows
            // ConvertedValueWithoutVirtualFx, ordinal 1 ConvertedValue, deeper levels Value RAW,
            // each divided by RISK_SCALE_VALUE; any other value uses Value RAW at Contract level 1
            // or deeper or Underlying level 1, else ConvertedValue. &#62; and &#39; encode > and
            // an apostrophe.
            member = "Summary".equals(member)
                    ? "<CalculatedMember name=\"Value\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"
                    + "  <Formula>\n"
                    + "    IIf( [Contract].CurrentMember.Level.Ordinal = 0, \n"
                    + "         [Measures].[ConvertedValueWithoutVirtualFx] / RISK_SCALE_VALUE, \n"
                    + "         IIf( [Contract].CurrentMember.Level.Ordinal = 1, \n"
                    + "              [Measures].[ConvertedValue] / RISK_SCALE_VALUE, \n"
                    + "              [Measures].[Value RAW] / RISK_SCALE_VALUE))\n"
                    + "  </Formula>\n"
                    + "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n"
                    + "</CalculatedMember>\n"
                    : "<CalculatedMember name=\"Value\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"
                    + "   <Formula>\n"
                    + "     Iif( ([Contract].CurrentMember.Level.Ordinal &#62;= 1 OR [Underlying].CurrentMember.Level.Ordinal = 1), \n"
                    + "          [Measures].[Value RAW] / RISK_SCALE_VALUE, \n"
                    + "          [Measures].[ConvertedValue] / RISK_SCALE_VALUE)\n"
                    + "  </Formula>\n"
                    + "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n"
                    + "</CalculatedMember>\n";
        }
        // Caption filling also runs when templates are not enabled, so an @{caption} inside the
        // echoed group 2 text is replaced too; String.replace treats both arguments literally.
        return member.replace("@{caption}", matcher.group(1));
    }
}
