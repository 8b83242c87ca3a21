/*
 * Unless templates are disabled, rewrites captured group 3 into a contract level name: "Bond"
 * gives "BondContract" and any other value, null included, gives "Contract"; when disabled the
 * group text comes back unchanged.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.regex.Matcher;

import com.solvirix.riskNav.mondrian.BaseReplacement;

final class ContractTypeSuffix extends BaseReplacement {
    ContractTypeSuffix(final String selector) {
        super(selector);
    }

    @Override
    public String replace(final Matcher matcher, final int group) {
        final boolean disabled = MdxMeasureTemplates.isDisabled();
        String contract = matcher.group(3);
        if (!disabled) {
            contract = "Bond".equals(contract) ? "BondContract" : "Contract";
        }
        return contract;
    }
}
