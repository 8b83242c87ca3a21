/*
 * Returns capture group 1 of the match unchanged and ignores the group index argument; the result
 * is null if that group did not take part in the match.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class FirstGroupText extends AbstractCaptionPart {
    FirstGroupText(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        return matcher.group(1);
    }
}
