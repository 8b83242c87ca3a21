/*
 * Drops a matched placeholder from the output by always answering with the empty string, ignoring
 * matcher and group.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class DiscardedMatch extends BaseReplacement {
    DiscardedMatch(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        return "";
    }
}
