/*
 * Builds SQL over FACT_TABLE.VALUE through CaseWhenSql, choosing a sign-case form or an
 * absolute-value form from capture group 1.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ShortValueSql extends AbstractCaptionPart {
    ShortValueSql(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        final String s = matcher.group(1);
        boolean matches = Objects.equals("Short", s);
        // With no constants array, "Short" gives caseWhenSign(..., true), "Long" gives
        // caseWhenSign(..., false), and anything else gives wrapAbs. With the array present, the
        // "Long" test is skipped, so "Short" reaches caseWhenSign(..., false) and "Long" falls
        // through to wrapAbs.
        if (rnc == null) {
            if (matches) {
                return CaseWhenSql.caseWhenSign("FACT_TABLE.VALUE",true);
            }
            matches = Objects.equals("Long",s);
        }
        if (matches) {
            return CaseWhenSql.caseWhenSign("FACT_TABLE.VALUE",false);
        } else {
            return CaseWhenSql.wrapAbs("FACT_TABLE.VALUE");
        }
    }
}
