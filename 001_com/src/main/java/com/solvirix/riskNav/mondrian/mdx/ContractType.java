/*
 * Maps capture group 3 of the match to a contract dimension name.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Objects;
import java.util.regex.Matcher;

class ContractType extends AbstractCaptionPart {
    ContractType(MdxMeasureTemplates owner, final String caption) {
        super(caption);
        this.owner = owner;
    }

    final MdxMeasureTemplates owner;

    @Override
    public String render(Matcher matcher, final int group) {
        RiskNavConstants[] rnc = MdxMeasureTemplates.getRiskNavConstants();
        String s = matcher.group(3);
        // With no constants array, "Bond" becomes "BondContract" and any other value, null
        // included, becomes "Contract". With the array present, group 3 is returned unchanged.
        if (rnc == null) {
            if (Objects.equals(s,"Bond")) {
                s = "BondContract";
            } else {
                s = "Contract";
            }
        }
        return s;
    }
}
