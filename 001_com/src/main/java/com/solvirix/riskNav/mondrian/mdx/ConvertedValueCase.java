/*
 * Produces the SQL expression for a converted value, that is value times conversion, choosing its
 * form by whether capture group 1 equals "B".
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ConvertedValueCase extends AbstractCaptionPart {
    ConvertedValueCase(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }
    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        final String s = "B";
        // With no constants array, "B" yields VALUE * CONVERSION, or NULL if either NaN flag
        // column is non-null. Any other group switches on ISLIKEFUT, and rows flagged '1' use
        // PNLDAY in place of VALUE. With the array present, the literal "B" is returned and the
        // match is not read.
        if (rnc == null) {
            if (Objects.equals(s, matcher.group(1))) {
                return "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)";
            } else {
                // The returned text carries its own leading indentation and ends with a newline.
                return
                        "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n"
                                + "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.PNLDAY * FACT_TABLE.CONVERSION, NULL),\n"
                                + "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)\n"
                                + "        )\n";
            }
        }
        return s;
    }
}
