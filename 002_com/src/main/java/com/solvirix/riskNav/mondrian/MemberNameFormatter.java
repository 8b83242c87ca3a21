package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataProvider;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/**
 * Implementation of {@link mondrian.spi.MemberFormatter} which formats
 * the member's name to something it shall look in the UI.
 * Do not use any internal state.
 */
public class MemberNameFormatter implements MemberFormatter {
    @Override
    public String formatMember(Member mm) {
        // Null members and null names pass through as null. An empty name is returned as it is,
        // and only a non-empty name is looked up.
        String name = mm == null? null: mm.getName();
        if (name != null) {
            if (name.length() == 0)
                name = "";
            else
                name = ReferenceDataProvider.getInstance().getStateName(name);
       }

        return name;
    }
}
