/*
 * While templates are enabled, rewrites captured group 3 into an underlying level name, "Bond"
 * giving "BondUnderlying" and any other value, null included, "Underlying"; otherwise the group
 * text passes through unchanged.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class UnderlyingTypeSuffix extends BaseReplacement {
    UnderlyingTypeSuffix(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean enabled = MdxMeasureTemplates.isEnabled();
        String underlying = matcher.group(3);
        if (enabled) {
            underlying = "Bond".equals(underlying) ? "BondUnderlying" : "Underlying";
        }
        return underlying;
    }
}
