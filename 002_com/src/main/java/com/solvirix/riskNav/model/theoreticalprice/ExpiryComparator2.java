/*
 * Orders expiry selectors with the 'all' selector before every other one, then compares the
 * remaining selectors by their toYYYYMMDD strings.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import java.io.Serializable;
import java.util.Comparator;

final class ExpiryComparator2 implements Comparator<ExpirySelector>, Serializable {

	private ExpiryComparator2() {
	}

	@Override
	public int compare(ExpirySelector lhs, ExpirySelector rhs) {
		if (lhs.isAll()) {
			if (rhs.isAll()) {
				return 0;
			} else {
				return -1;
			}
		} else if (rhs.isAll()) {
			return 1;
		}

		return lhs.getExpiry().toYYYYMMDD().compareTo(rhs.getExpiry().toYYYYMMDD());
	}

	ExpiryComparator2(ConstructorMarker marker) {
		this();
	}
}
