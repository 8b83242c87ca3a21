/*
 * Answers every match with captured group 2 as is, whatever group index the caller supplies; a
 * non-participating group gives null.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class SecondGroupSelector extends BaseReplacement {
    SecondGroupSelector(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        return matcher.group(2);
    }
}
