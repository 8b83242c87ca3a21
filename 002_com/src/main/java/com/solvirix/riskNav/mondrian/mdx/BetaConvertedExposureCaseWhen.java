/*
 * Builds SQL that gives NULL for zero-size rows and otherwise exposure times per-contract beta
 * times the conversion factor, and passes it with captured group 1 to caseWhenForSide.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class BetaConvertedExposureCaseWhen extends BaseReplacement {
    BetaConvertedExposureCaseWhen(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String fact = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.BETAPERCONTRACT * FACT_TABLE.CONVERSION))";
        return MdxExpressionBuilder.caseWhenForSide(fact, matcher.group(1));
    }
}
