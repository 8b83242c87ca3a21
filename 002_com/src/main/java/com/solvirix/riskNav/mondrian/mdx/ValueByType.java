/*
 * Picks the SQL for the unconverted fact value by the type word in captured group 1, using
 * caseWhenSize or wrapAbs from MdxExpressionBuilder.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ValueByType extends BaseReplacement {
    ValueByType(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean enabled = MdxMeasureTemplates.isEnabled();
        final String type = matcher.group(1);
        // While enabled, "Short" returns caseWhenSize with true, "Long" with false and others
        // wrapAbs; when not enabled only this "Short" test counts, so "Short" gets the false
        // variant and the rest wrapAbs.
        boolean matches = "Short".equals(type);
        final String fact;
        if (enabled) {
            if (matches) {
                return MdxExpressionBuilder.caseWhenSize("FACT_TABLE.VALUE", true);
            }
            if (!enabled) {
                fact = "Long";
                return fact;
            }
            matches = "Long".equals(type);
        }
        if (matches) {
            return MdxExpressionBuilder.caseWhenSize("FACT_TABLE.VALUE", false);
        }
        fact = MdxExpressionBuilder.wrapAbs("FACT_TABLE.VALUE");
        return fact;
    }
}
