/*
 * Looks up the IssuerType for the given key, with UNKNOWN passed as the default, and returns that
 * constant's display name.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.Enums;

import riskfeed.api.IssuerITF.IssuerType;

public class IssuerTypeFormatter extends TranslatedMemberFormatter
{

	@Override
	protected String translate(String key)
	{
		 return Enums.valueOf(IssuerType.class, key, IssuerType.UNKNOWN).displayName();
	}

}
