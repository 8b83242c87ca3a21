/*
 * Chooses the SQL for converted value (value times conversion) by the type word in captured group
 * 1, returning either a caseWhenSize form or the wrapAbs form.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ConvertedValueByType extends BaseReplacement {
    ConvertedValueByType(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String type = matcher.group(1);
        final boolean disabled = MdxMeasureTemplates.isDisabled();
        final String expression = "FACT_TABLE.VALUE * FACT_TABLE.CONVERSION";
        // While templates are not disabled, "Short" returns the true variant, "Long" the false one
        // and other words wrapAbs; when disabled only this "Short" test counts, so "Short" reaches
        // the false variant and "Long" falls to wrapAbs.
        boolean matches = "Short".equals(type);
        final String res;
        if (!disabled) {
            if (matches) {
                return MdxExpressionBuilder.caseWhenSize(expression, true);
            }
            if (disabled) {
                res = "Long";
                return res;
            }
            matches = "Long".equals(type);
        }
        if (matches) {
            return MdxExpressionBuilder.caseWhenSize(expression, false);
        }
        res = MdxExpressionBuilder.wrapAbs(expression);
        return res;
    }
}
