/*
 * A caption part whose render ignores both the regex match and the group index and returns the
 * empty string, so the matched text is dropped.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;

import java.util.regex.Matcher;

class BlankReplacement extends AbstractCaptionPart {
    BlankReplacement(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        return "";
    }
}
