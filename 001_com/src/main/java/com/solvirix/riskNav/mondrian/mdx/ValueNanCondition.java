/*
 * Produces an SQL flag that is 'T' when the value or the conversion is NaN and NULL otherwise,
 * choosing its form by whether capture group 1 equals "B".
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ValueNanCondition extends AbstractCaptionPart {
    ValueNanCondition(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        final String s = "B";
        // It follows the same split as ConvertedValueCase: "B" tests only VALUEISNAN and
        // CONVERSIONISNAN, while other groups test PNLDAYISNAN in place of VALUEISNAN for rows
        // with ISLIKEFUT = '1'. With the constants array present, the literal "B" is returned
        // without reading the match.
        if (rnc == null) {
            if (Objects.equals(s,matcher.group(1)) ) {
                return "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')";
            } else {
                return
                        "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n"
                                + "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T'),\n"
                                + "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')\n"
                                + "        )\n";
            }
        }
        return s;
    }
}
