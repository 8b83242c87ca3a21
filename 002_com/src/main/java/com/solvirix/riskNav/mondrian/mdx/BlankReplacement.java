/*
 * Erases each matched placeholder: the result is always the empty string, whatever the matcher
 * holds or which group is asked for.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class BlankReplacement extends BaseReplacement {
    BlankReplacement(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        return "";
    }
}
