/*
 * Resolves the type word in captured group 1, stripped of any "NoFx " prefix, into a
 * converted-value SQL expression, and every result is passed through wrapVirtualForex.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ConvertedValueNoFx extends BaseReplacement {
    ConvertedValueNoFx(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean enabled = MdxMeasureTemplates.isEnabled();
        final String rawType = matcher.group(1);
        String type;
        if (enabled) {
            // A missing group 1 stays null here; it then matches neither word and ends in wrapAbs.
            if (rawType == null) {
                type = null;
            } else {
                // Example: "NoFx Short" becomes "Short"; a plain "Short" is left as is.
                type = rawType.replace("NoFx ", "");
            }
        } else {
            type = rawType.replace("NoFx ", "");
        }
        // While enabled, "Short" selects caseWhenSize with true, "Long" with false and others
        // wrapAbs; when not enabled only this test applies, so "Short" takes the false variant and
        // every other word takes wrapAbs.
        boolean matches = "Short".equals(type);
        final String fact;
        if (enabled) {
            if (matches) {
                fact = MdxExpressionBuilder.caseWhenSize("FACT_TABLE.VALUE * FACT_TABLE.CONVERSION", true);
                return MdxExpressionBuilder.wrapVirtualForex(fact);
            }
            if (!enabled) {
                fact = "Long";
                return MdxExpressionBuilder.wrapVirtualForex(fact);
            }
            matches = "Long".equals(type);
        }
        if (matches) {
            fact = MdxExpressionBuilder.caseWhenSize("FACT_TABLE.VALUE * FACT_TABLE.CONVERSION", false);
        } else {
            fact = MdxExpressionBuilder.wrapAbs("FACT_TABLE.VALUE * FACT_TABLE.CONVERSION");
        }
        return MdxExpressionBuilder.wrapVirtualForex(fact);
    }
}
