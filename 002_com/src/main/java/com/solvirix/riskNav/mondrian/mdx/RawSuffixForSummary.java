/*
 * Reads the group chosen by the caller's index rather than a fixed one: while templates are
 * enabled, "Summary" becomes " RAW" with its leading space and any other value vanishes; otherwise
 * the group text is echoed.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class RawSuffixForSummary extends BaseReplacement {
    RawSuffixForSummary(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final String raw;
        if (MdxMeasureTemplates.isEnabled()) {
            raw = "Summary".equals(matcher.group(group)) ? " RAW" : "";
        } else {
            raw = matcher.group(group);
        }
        return raw;
    }
}
