/*
 * Turns the capture group chosen by the group argument into a suffix; it is the only part here
 * that reads that argument.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class RawSuffix extends AbstractCaptionPart {
    RawSuffix(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        String s = matcher.group(group);
        // With no constants array, "Summary" becomes " RAW", including the leading space, and any
        // other value, null included, becomes empty. With the array present, the selected group is
        // returned as matched.
        if (rnc == null) {
            if (Objects.equals(s, "Summary")) {
                s = " RAW";
            } else {
                s = "";
            }
        }
        return s;
    }
}
