/*
 * Substitutes the text of captured group 2 unchanged, disregarding the index argument; null if
 * group 2 did not take part.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class SecondGroupCopy extends BaseReplacement {
    SecondGroupCopy(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        return matcher.group(2);
    }
}
