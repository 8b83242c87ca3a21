/*
 * Emits converted exposure (exposure times conversion) through caseWhenSize, whose flag is true
 * only when captured group 1 is exactly "Short"; a null group counts as not short.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ConvertedExposureByType extends BaseReplacement {
    ConvertedExposureByType(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String type = matcher.group(1);
        return MdxExpressionBuilder.caseWhenSize("FACT_TABLE.EXPOSURE * FACT_TABLE.CONVERSION", "Short".equals(type));
    }
}
