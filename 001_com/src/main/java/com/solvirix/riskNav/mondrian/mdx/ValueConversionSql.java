/*
 * Builds SQL over the converted amount FACT_TABLE.VALUE * FACT_TABLE.CONVERSION through
 * CaseWhenSql, choosing a sign-case form or an absolute-value form from capture group 1.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ValueConversionSql extends AbstractCaptionPart {
    ValueConversionSql(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        final String s = matcher.group(1);
        String str = "FACT_TABLE.VALUE * FACT_TABLE.CONVERSION";
        boolean matches = Objects.equals("Short", s);
        // With no constants array, "Short" gives caseWhenSign(str, true), "Long" gives
        // caseWhenSign(str, false), and anything else gives wrapAbs(str). With the array present,
        // the "Long" test is skipped, so "Short" reaches the false sign case and "Long" falls
        // through to wrapAbs.
        if (rnc == null) {
            if (matches) {
                return CaseWhenSql.caseWhenSign(str,true);
            }
            matches = Objects.equals("Long",s);
        }
        if (matches) {
            return CaseWhenSql.caseWhenSign(str,false);
        } else {
            return CaseWhenSql.wrapAbs(str);
        }
    }
}
