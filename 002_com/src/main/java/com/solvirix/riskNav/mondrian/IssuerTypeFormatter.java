/*
 * Turns an issuer-type member name into the display name of the matching IssuerType constant,
 * passing UNKNOWN to Enums.valueOf as the fallback.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.Enums;

import riskfeed.api.IssuerITF.IssuerType;

public class IssuerTypeFormatter extends TranslatedMemberFormatter {
    @Override
    protected String translate(String name) {
        return Enums.valueOf(IssuerType.class, name, IssuerType.UNKNOWN).displayName();
    }
}
