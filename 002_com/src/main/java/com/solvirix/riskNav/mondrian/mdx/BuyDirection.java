/*
 * Maps captured group 2 to a direction word: while templates are enabled, exactly "Buy" becomes
 * "Up" and anything else, null included, becomes "Down"; otherwise the literal "Buy" is returned
 * whatever matched.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class BuyDirection extends BaseReplacement {
    BuyDirection(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String buy;
        if (MdxMeasureTemplates.isEnabled()) {
            buy = "Buy".equals(matcher.group(2)) ? "Up" : "Down";
        } else {
            buy = "Buy";
        }
        return buy;
    }
}
