/*
 * Turns a matched placeholder into SQL that gives NULL for zero-size rows and otherwise exposure
 * times adjusted beta, without conversion, passed with captured group 1 to caseWhenForSide.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class AdjustedBetaExposureCaseWhen extends BaseReplacement {
    AdjustedBetaExposureCaseWhen(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String fact = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, FACT_TABLE.EXPOSURE * FACT_TABLE.ADJUSTEDBETA)";
        return MdxExpressionBuilder.caseWhenForSide(fact, matcher.group(1));
    }
}
