/*
 * Mondrian member formatter that displays a member's name resolved through the reference data
 * provider's state-name lookup; null members and null names give null.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataProvider;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/**
 * Formats a member by resolving its name through the reference data provider.
 */
public class MemberNameFormatter
    implements MemberFormatter
{

    public String formatMember( Member member )
    {
        if( member == null )
        {
            return null;
        }
        String memberName = member.getName();
        if( memberName == null )
        {
            return null;
        }
        else
        {
            // Empty names return an empty string without asking the provider.
            return memberName.length() == 0 ? "" : ReferenceDataProvider.getInstance().getStateName(memberName);
        }
    }

}
