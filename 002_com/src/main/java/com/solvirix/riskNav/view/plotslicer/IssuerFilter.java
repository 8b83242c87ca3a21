/*
 * Issuer filter. isAll is decided by value: it is true when the wrapped issuer id equals the id of
 * the "all" issuer item.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.util.IssuerItem;

import java.util.Objects;

public class IssuerFilter extends SlicerFilter<String> {

	public IssuerFilter(String issuerID) {
		super(issuerID);
	}
	
	@Override
	public boolean isAll() {
		return Objects.equals(getValue(), IssuerItem.ALL.getIssuerId());
	}
}
