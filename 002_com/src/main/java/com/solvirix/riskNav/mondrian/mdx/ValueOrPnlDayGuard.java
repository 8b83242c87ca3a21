/*
 * Produces SQL for a converted amount that becomes NULL when its value or conversion is flagged
 * NaN; when templates are not enabled the literal "B" is returned instead.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ValueOrPnlDayGuard extends BaseReplacement {
    ValueOrPnlDayGuard(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String modus;
        if (MdxMeasureTemplates.isEnabled()) {
            // Group 1 "B" always converts VALUE; any other mode, null included, converts PNLDAY
            // for rows whose ISLIKEFUT is '1' and VALUE for the rest.
            modus = "B".equals(matcher.group(1))
                    ? "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)"
                    : "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n"
                    + "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.PNLDAY * FACT_TABLE.CONVERSION, NULL),\n"
                    + "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)\n"
                    + "        )\n";
        } else {
            modus = "B";
        }
        return modus;
    }
}
