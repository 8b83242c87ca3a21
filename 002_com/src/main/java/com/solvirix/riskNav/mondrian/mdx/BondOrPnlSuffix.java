/*
 * Resolves the third captured group, a mode word, into a condition fragment for the template, or
 * echoes it unchanged when MdxMeasureTemplates reports templates as disabled.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class BondOrPnlSuffix extends BaseReplacement {
    BondOrPnlSuffix(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean disabled = MdxMeasureTemplates.isDisabled();
        final String mode = matcher.group(3);
        final String res;
        if (disabled) {
            res = mode;
        } else {
            // Bond and PnL drop the fragment; any other mode, null included, yields the opening of
            // an IS_VALUE_DEFINED clause.
            if ("Bond".equals(mode) || "PnL".equals(mode)) {
                res = "";
            } else {
                res = "AND ((IS_VALUE_DEFINED)";
            }
        }
        return res;
    }
}
