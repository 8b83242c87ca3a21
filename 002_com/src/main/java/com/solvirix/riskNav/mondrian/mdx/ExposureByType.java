/*
 * Emits raw exposure wrapped by caseWhenSize, with the flag true only for an exact "Short" in
 * captured group 1; null or any other word gives false.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ExposureByType extends BaseReplacement {
    ExposureByType(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String type = matcher.group(1);
        return MdxExpressionBuilder.caseWhenSize("FACT_TABLE.EXPOSURE", "Short".equals(type));
    }
}
