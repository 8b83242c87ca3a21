package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.Objects;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import ji18n.RiskNavLanguage;

/**
 * A selection of an {@link Expiry} for filtering on rows, or a special "All" constant.
 * <p>
 * {@code Expiry.SPOTEXPIRY} and {@code Expiry.PERPETUAL} have their own constants.
 * <p>
 * Selection of multiple expiries is implemented as a set of ExpirySelection.
 */
public final class ExpirySelection {

	// Static

	/** The constant that represents the "all" selection, instead of any particular expiry. */
	public static final ExpirySelection ALL = new ExpirySelection(null);

	/** The constant for {@code Expiry.SPOTEXPIRY}. */
	public static final ExpirySelection SPOT = new ExpirySelection(Expiry.SPOTEXPIRY);

	/** The constant for {@code Expiry.PERPETUAL}. */
	public static final ExpirySelection PERPETUAL = new ExpirySelection(Expiry.PERPETUAL);

	/** The comparator for ordering expiries in the default order for expiries. */
	public static final Comparator<ExpirySelection> ORDER = new ExpiryOrder();

	/** The set containing just the special "All" constant for ALL expiries. */
	public static final Set<ExpirySelection> ALL_SET = Collections.singleton(ALL);


	// Fields

	private final Expiry expiry;

	/**
	 * Returns null for ALL.
	 */
	public Expiry getExpiry() {
		return this.expiry;
	}


	// Construction

	/* Private so it can't be created outside of this class; use the constants or of(Expiry). */
	private ExpirySelection(Expiry expiry) {
		this.expiry = expiry;
	}


	// Methods

	/** @return true if the selection is {@link #ALL}, or false if the selection is a non-null expiry */
	public boolean isAll() {
		return (this.expiry == null);
	}

	/** @return true if the selection is {@link #SPOT}, or false if any other selection */
	public boolean isSpot() {
		// This is an identity check: only the SPOT constant counts. A selection built with the
		// constructor around the spot expiry would not match, which is why of(Expiry) always
		// returns the constant.
		return (this == SPOT);
	}

	/**
	 * @see Object#equals(Object)
	 * <p>
	 * Two selections are equal if they are of the same class and wrap equal expiries.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (obj.getClass() != this.getClass()) {
			return false;
		}

		ExpirySelection other = (ExpirySelection)obj;
		// Equality rests only on the wrapped expiry. ALL, which wraps null, equals only another
		// selection that also wraps null.
		return Objects.equals(this.expiry, other.expiry);
	}

	/** @see Object#hashCode() */
	@Override
	public int hashCode() {
		return Objects.hashCode(this.expiry);
	}

	/**
	 * @see Object#toString()
	 * @return the text to display for the ALL selection, else the expiry date in yyyyMMdd format
	 */
	@Override
	@SuppressWarnings("nls")
	public String toString() {
		if (isAll()) {
			return RiskNavLanguage.getInstance().translate("RiskNav.ALL");
		} else {
			// Not reached for ALL, because the null expiry is handled by the branch above.
			return this.expiry.toYYYYMMDD();
		}
	}

	/** @return a fixed, untranslated text for the ALL selection, else the expiry date in yyyyMMdd format */
	@SuppressWarnings("nls")
	public String getDisplayName() {
		if (isAll()) {
			return "All Expiries";
		} else {
			return this.expiry.toYYYYMMDD();
		}
	}

	/**
	 * @return a wrapped expiry date, mapping null to master ALL, and special dates to their master constants
	 */
	public static ExpirySelection of(Expiry expiry) {
		if (expiry == null) {
			return ALL;
		} else if (Objects.equals(expiry, Expiry.SPOTEXPIRY)) {
			return SPOT;
		} else if (Objects.equals(expiry, Expiry.PERPETUAL)) {
			return PERPETUAL;
		} else {
			// Ordinary expiries get a new instance on each call, so callers must compare them with
			// equals, not ==.
			return new ExpirySelection(expiry);
		}
	}

	/**
	 * @return {@code expiry} if not null, or {@link Expiry#SPOTEXPIRY} if null
	 */
	public static Expiry orSpot(Expiry expiry) {
		return (expiry == null) ? Expiry.SPOTEXPIRY : expiry;
	}

	/** @return an unordered set of equivalent ExpirySelection objects for the given expiries */
	public static Set<ExpirySelection> fromExpiries(Collection<Expiry> expiries) {
		// Null and empty input both give the immutable empty set.
		if (expiries == null) {
			return Collections.emptySet();
		} else if (expiries.isEmpty()) {
			return Collections.emptySet();
		}
		Set<ExpirySelection> answer = new HashSet<>(expiries.size());
		for (Expiry expiry : expiries) {
			// A null entry in the collection becomes ALL.
			answer.add(ExpirySelection.of(expiry));
		}
		return answer;
	}

	/** @return a set with ALL followed by the given expiry, or just ALL if the expiry is ALL */
	public static Set<ExpirySelection> withAll(ExpirySelection expiry) {
		if (expiry.isAll()) {
			// Returns the shared immutable singleton, so callers must not change the result.
			return ALL_SET;
		}

		// A LinkedHashSet keeps ALL first when the set is iterated.
		Set<ExpirySelection> answer = new LinkedHashSet<>(2);
		answer.add(ALL);
		answer.add(expiry);
		return answer;
	}

	/**
	 * Counts the concrete selections, for example {ALL, SPOT, e1} gives 2; null or empty gives 0.
	 */
	public static int countExcludingAll(Collection<ExpirySelection> expiries) {
		if ((expiries == null) || expiries.isEmpty()) {
			return 0;
		}

		int size = expiries.size();
		if (expiries.contains(ALL)) {
			size--;
		}

		return size;
	}

	/**
	 * @return the display names in brackets, separated by a comma and a space
	 */
	@SuppressWarnings("nls")
	public static String toListString(Collection<ExpirySelection> expiries) {
		if (expiries == null) {
			return "null";
		} else if (expiries.isEmpty()) {
			return "[]";
		}

		boolean isFirst = true;
		StringBuilder b = new StringBuilder();
		b.append('[');
		for (ExpirySelection expiry : expiries) {
			if (!isFirst) {
				b.append(", ");
			}
			isFirst = false;

			// Uses the fixed, untranslated name, so ALL is always shown as "All Expiries".
			b.append(expiry.getDisplayName());
		}
		b.append(']');

		return b.toString();
	}
}
