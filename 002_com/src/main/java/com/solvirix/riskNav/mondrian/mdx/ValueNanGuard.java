/*
 * Produces SQL that marks a row 'T' when its value or conversion NaN flag is set and yields NULL
 * otherwise, unless templates are disabled, in which case the literal "B" is returned.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ValueNanGuard extends BaseReplacement {
    ValueNanGuard(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String modus;
        if (!MdxMeasureTemplates.isDisabled()) {
            // Group 1 "B" checks the value flag only; any other mode, null included, checks the
            // day PnL flag instead for rows whose ISLIKEFUT is '1'.
            modus = "B".equals(matcher.group(1))
                    ? "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')"
                    : "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n"
                    + "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T'),\n"
                    + "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')\n"
                    + "        )\n";
        } else {
            modus = "B";
        }
        return modus;
    }
}
