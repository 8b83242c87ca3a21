/*
 * Replaces each match with nothing: the empty string is returned regardless of the captured groups
 * or index.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class EmptyMatch extends BaseReplacement {
    EmptyMatch(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        return "";
    }
}
