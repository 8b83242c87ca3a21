/*
 * Maps capture group 2 of the match to a direction word.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class BuySellDirection extends AbstractCaptionPart {
    BuySellDirection(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        String s = "Buy";
        // With no constants array, group 2 equal to "Buy" gives "Up" and anything else, null
        // included, gives "Down". With the array present, the literal "Buy" is returned and the
        // match is never read.
        if (rnc == null) {
            String s1 = matcher.group(2);
            if (Objects.equals(s,s1) ) {
                s = "Up";
            } else {
                s = "Down";
            }
        }
        return s;
    }
}
