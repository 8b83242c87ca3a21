package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

/**
 * Renders capture group 3 of a template match as a filter fragment; the group index passed to
 * render is not used.
 */
class BondPnlFilter extends AbstractCaptionPart {
    BondPnlFilter(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        final String s = matcher.group(3);
        // When getRiskNavConstants() returns null, "Bond" and "PnL" both give an empty string, and
        // any other value gives the fixed IS_VALUE_DEFINED fragment, including a null group, since
        // Objects.equals is null-tolerant. When the array is present, group 3 is returned as
        // matched, possibly null.
        if (rnc == null) {
            if (Objects.equals(s, "Bond")) {
                return "";
            } else if (Objects.equals(s, "PnL")) {
                return "";
            } else {
                return "AND ((IS_VALUE_DEFINED)";
            }
        }
        return s;
    }
}
