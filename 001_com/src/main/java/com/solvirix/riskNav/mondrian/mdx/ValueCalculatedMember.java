/*
 * Generates the calculated member named Value, taking its caption from capture group 1 and its
 * formula from capture group 2. Each formula picks one of the measures
 * ConvertedValueWithoutVirtualFx, ConvertedValue or Value RAW by the current Contract or
 * Underlying level, and divides it by RISK_SCALE_VALUE. The &#62; and &#39; entities encode > and
 * an apostrophe inside the XML attributes.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ValueCalculatedMember extends AbstractCaptionPart {
    ValueCalculatedMember(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        String s = matcher.group(2);
        // With no constants array, "Summary" maps Contract ordinal 0 to
        // ConvertedValueWithoutVirtualFx, ordinal 1 to ConvertedValue and deeper levels to Value
        // RAW. Any other group uses Value RAW when the Contract ordinal is at least 1 or the
        // Underlying ordinal is 1, and ConvertedValue otherwise. With the array present, s is
        // group 2 itself.
        if (rnc == null) {
            if (Objects.equals(s,"Summary")) {
                s =
                        "<CalculatedMember name=\"Value\" caption=\"@{caption}\" formula=\"IIf([Contract].CurrentMember.Level.Ordinal = 0, "
                                + "                [Measures].[ConvertedValueWithoutVirtualFx] / RISK_SCALE_VALUE, "
                                + "                IIf([Contract].CurrentMember.Level.Ordinal = 1, "
                                + "                                                        [Measures].[ConvertedValue] / RISK_SCALE_VALUE, "
                                + "                                                        [Measures].[Value RAW] / RISK_SCALE_VALUE))\" dimension=\"Measures\" visible=\"true\">\n"
                                + "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n"
                                + "</CalculatedMember>\n";
            } else {
                s =
                        "<CalculatedMember name=\"Value\" caption=\"@{caption}\" formula=\"Iif(([Contract].CurrentMember.Level.Ordinal &#62;= 1 "
                                + "                     OR [Underlying].CurrentMember.Level.Ordinal = 1), "
                                + "                                             [Measures].[Value RAW] / RISK_SCALE_VALUE, [Measures].[ConvertedValue] / RISK_SCALE_VALUE)\" dimension=\"Measures\" visible=\"true\">\n"
                                + "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n"
                                + "</CalculatedMember>\n";
            }
        }
        // String.replace swaps every @{caption} literally, without regex, so group 1 "Net Value"
        // yields caption="Net Value". A null group 1 or a null s makes this line throw a
        // NullPointerException.
        return s.replace("@{caption}", matcher.group(1));
    }
}
