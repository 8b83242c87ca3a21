/*
 * Wraps an optional Expiry as a selection value, with shared constants for all, spot and
 * perpetual, and factories that map null and those two expiries onto the constants. Equality and
 * hashing follow the wrapped expiry, so selectors built separately for the same expiry match in
 * sets. COMPARATOR puts ALL first. Static helpers build selector sets, count the entries other
 * than 'all' and format lists for display.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.time.Expiry;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 *
 * Expiry selection in which a {@code null} expiry stands for 'all'.
 */
public final class ExpirySelector {

	public static final ExpirySelector ALL = new ExpirySelector(null);
	public static final ExpirySelector SPOT = new ExpirySelector(Expiry.SPOTEXPIRY);
	public static final ExpirySelector PERPETUAL = new ExpirySelector(Expiry.PERPETUAL);

	/**
	 * A null marker is enough, because the comparator's marker constructor never reads its
	 * argument.
	 */
	public static final Comparator<ExpirySelector> COMPARATOR = new ExpiryComparator2(null);

	/**
	 * Immutable single-element set shared by callers of withAll, so callers must not modify it.
	 */
	public static final Set<ExpirySelector> ALL_SET = Collections.singleton(ALL);

	private final Expiry expiry;

	public Expiry getExpiry() {
		return expiry;
	}

	private ExpirySelector(Expiry expiry) {
		this.expiry = expiry;
	}

	/**
	 * @return true if this is an expiry selection for the 'all' option
	 */
	public boolean isAll() {
		return null == expiry;
	}

	/**
	 * @return true if this is the spot expiry selection
	 */
	public boolean isSpot() {
		// Identity is sufficient here: the private constructor is reached only through the
		// constants and of(), and of() returns SPOT for the spot expiry.
		return this == SPOT;
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (null == object) {
			return false;
		}

		if (object.getClass() != this.getClass()) {
			return false;
		}

		ExpirySelector other = (ExpirySelector) object;
		return Objects.equals(this.expiry, other.expiry);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.expiry);
	}

	@Override
	public String toString() {
		if (isAll()) {
			return RiskNavLanguage.getInstance().translate("RiskNav.ALL"); //$NON-NLS-1$
		}

		return expiry.toYYYYMMDD();
	}

	/**
	 * Unlike toString, the 'all' label here is fixed English text; formatList uses this form.
	 */
	public String getDisplayName() {
		if (isAll()) {
			return "All Expiries";
		}

		return expiry.toYYYYMMDD();
	}

	public static ExpirySelector of(Expiry expiry) {
		if (expiry == null) {
			return ALL;
		}

		if (Objects.equals(expiry, Expiry.SPOTEXPIRY)) {
			return SPOT;
		}

		if (Objects.equals(expiry, Expiry.PERPETUAL)) {
			return PERPETUAL;
		}

		return new ExpirySelector(expiry);
	}

	/**
	 * A null expiry becomes Expiry.SPOTEXPIRY, and any other expiry is returned unchanged.
	 */
	public static Expiry orSpot(Expiry expiry) {
		return null == expiry ? Expiry.SPOTEXPIRY : expiry;
	}

	/**
	 * Null or empty input gives an immutable empty set, a null element becomes ALL, and equal
	 * expiries collapse into one selector.
	 */
	public static Set<ExpirySelector> ofAll(Collection<Expiry> expiries) {
		if (null == expiries) {
			return Collections.emptySet();
		}
		if (expiries.isEmpty()) {
			return Collections.emptySet();
		}

		Set<ExpirySelector> result = new HashSet<>(expiries.size());
		for (Expiry expiry : expiries) {
			result.add(of(expiry));
		}
		return result;
	}

	/**
	 * The result is ordered ALL first, then the given selector; passing ALL itself returns the
	 * shared ALL_SET.
	 */
	public static Set<ExpirySelector> withAll(ExpirySelector one) {
		if (one.isAll()) {
			return ALL_SET;
		}

		Set<ExpirySelector> result = new LinkedHashSet<>(2);
		result.add(ALL);
		result.add(one);
		return result;
	}

	public static int countNonAll(Collection<ExpirySelector> selectors) {
		if (null == selectors) {
			return 0;
		}
		if (selectors.isEmpty()) {
			return 0;
		}

		// Example: {ALL, SPOT, PERPETUAL} gives 3 - 1 = 2.
		int result = selectors.size();
		if (selectors.contains(ALL)) {
			--result;
		}
		return result;
	}

	/**
	 *
	 * @param list expiry selectors, may be {@code null}
	 *
	 * @return a compact one-line String representation
	 */
	public static String formatList(Collection<ExpirySelector> list) {
		if (list == null) {
			return "null";
		}

		if (list.isEmpty()) {
			return "[]";
		}

		boolean first = true;
		StringBuilder builder = new StringBuilder();
		builder.append('[');

		// Entries are separated by a comma and a space, and each uses its display name, so 'all'
		// appears as "All Expiries".
		for (ExpirySelector selector : list) {
			if (!first) {
				builder.append(", ");
			} else {
				first = false;
			}

			builder.append(selector.getDisplayName());
		}

		builder.append(']');
		return builder.toString();
	}
}
