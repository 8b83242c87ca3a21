package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

/**
 * Maps the third captured group to an underlying name.
 */
class UnderlyingType extends AbstractCaptionPart {
    UnderlyingType(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        String s = matcher.group(3);
        // Without constants, "Bond" becomes "BondUnderlying" and any other value, null included,
        // becomes "Underlying".
        if (rnc == null) {
            if (Objects.equals(s,"Bond")) {
                s = "BondUnderlying";
            } else {
                s = "Underlying";
            }
        }
        return s;
    }
}
