/*
 * Builds MDX expression strings for a two-axis risk matrix. The first and second change types pick
 * the axis members, and resolveType names the third type. The profile's clearing, account and
 * model flags wrap the contracts-by-first-axis crossjoin in further dimensions. With a null
 * profile, all flags count as false.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.pivot.query.MyExp;
import com.solvirix.riskNav.model.olap.RiskMatrixModel.CT;
import com.solvirix.riskNav.util.Messages;

public class RiskMatrixQueryBuilder {

	private Profile profile = null;
	private CT firstType = CT.PRICE;
	private CT secondType = CT.VOLATILITY;

	/**
	 * With the default PRICE and VOLATILITY axes, resolveType gives INTERESTRATE, the dimension
	 * this default slicer fixes to member [0]. The setters do not keep the two in step.
	 */
	private String slicer = "[Interest Rate Change].[All Interest Rate Changes].[0]";

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public CT getFirstType() {
		return firstType;
	}

	public void setFirstType(final CT firstType) {
		this.firstType = firstType;
	}

	public CT getSecondType() {
		return secondType;
	}

	public void setSecondType(final CT secondType) {
		this.secondType = secondType;
	}

	/**
	 * Returns the change type that is used by neither of the two axes.
	 */
	public CT resolveType() {
		// Returns UNKNOWN when both axes share a type or either one is UNKNOWN. For example, first
		// PRICE and second INTERESTRATE gives VOLATILITY.
		switch (getSecondType()) {
		case PRICE:
			switch (getFirstType()) {
			case INTERESTRATE:
				return CT.VOLATILITY;
			case VOLATILITY:
				return CT.INTERESTRATE;
			default:
				return CT.UNKNOWN;
			}
		case INTERESTRATE:
			switch (getFirstType()) {
			case PRICE:
				return CT.VOLATILITY;
			case VOLATILITY:
				return CT.PRICE;
			default:
				return CT.UNKNOWN;
			}
		case VOLATILITY:
			switch (getFirstType()) {
			case INTERESTRATE:
				return CT.PRICE;
			case PRICE:
				return CT.INTERESTRATE;
			default:
				return CT.UNKNOWN;
			}
		default:
			return CT.UNKNOWN;
		}
	}

	/**
	 * Starts at 1, adds one if clearing or accounts is present (both count only once), and adds
	 * one for a model. So all three flags give 3, and a null profile gives 1.
	 */
	public int countFlags() {
		final boolean hasClearing = profile == null ? false : profile.hasClearing();
		final boolean hasAccount = profile == null ? false : profile.hasAccounts();
		int count = 1;
		if (hasClearing || hasAccount) {
			count++;
		}
		count += profile == null ? 0 : profile.hasModel() ? 1 : 0;
		return count;
	}

	public String getSlicer() {
		return slicer;
	}

	public void setSlicer(final String slicer) {
		this.slicer = slicer;
	}

	/**
	 * Crossjoins the contracts with the first axis, extended by the dimensions the profile uses.
	 */
	public String buildHierarchy() {
		final boolean hasClearing = profile == null ? false : profile.hasClearing();
		final boolean hasAccount = profile == null ? false : profile.hasAccounts();
		final boolean hasModel = profile == null ? false : profile.hasModel();

		// Each step below wraps the current result. Clearing, applied last, ends up outermost, and
		// then the profile's own crossjoin wraps everything.
		String result = "Crossjoin({" + Dimension.CONTRACTS.getAllLevel() + "}, " + membersFor(firstType) + ")";
		if (hasModel) {
			result = Messages.crossjoin("{[Model].[All]}", result);
		}
		if (hasAccount) {
			result = Messages.crossjoin("Union({[Account].[All]},[Account].[All].Children)", result);
		}
		if (hasClearing) {
			result = Messages.crossjoin("{[Clearing].[All]}", result);
		}

		// Like the flag checks above, a null profile adds nothing.
		result = profile == null ? result : profile.crossjoinWith(result);
		result = "Hierarchize(" + result + ")";
		return result;
	}

	public String buildCrossjoinMdx() {
		final boolean hasClearing = profile == null ? false : profile.hasClearing();
		final boolean hasAccount = profile == null ? false : profile.hasAccounts();
		final boolean hasModel = profile == null ? false : profile.hasModel();

		// When both clearing and accounts are set, only the clearing set is used here, unlike
		// buildHierarchy, which adds both.
		final boolean hasOuter = hasClearing || hasAccount ? true : false;

		final StringBuilder b = new StringBuilder();
		b.append("Hierarchize(");

		// Tracing clearing with model gives
		// Hierarchize(Crossjoin({[Clearing].[All]},Crossjoin({[Model].[All]},Crossjoin(contracts,
		// axis)))), with four opening and four closing parentheses.
		if (hasOuter) {
			b.append("Crossjoin(");
			if (hasClearing) {
				b.append("{[Clearing].[All]}");
				if (hasModel) {
					b.append(",Crossjoin({[Model].[All]}");
				}
			} else {
				if (hasModel) {
					b.append("{[Model].[All]},Crossjoin(");
				}
				b.append("Union({[Account].[All]},[Account].[All].Children)");
			}
			b.append(",");
		} else if (hasModel) {
			b.append("Crossjoin({[Model].[All]},");
		}
		b.append("Crossjoin(");
		final MyExp expX = new MyExp(Dimension.CONTRACTS.getAllLevel(), true);
		final MyExp expC = MyExp.withLevelOffset(expX, 1);
		b.append(expC.toString());
		b.append(", ");
		b.append(membersFor(firstType));
		// Three closing parentheses for the inner crossjoin, the outer one and Hierarchize.
		// Without an outer set there are two.
		if (hasOuter) {
			b.append(")))");
		} else {
			b.append("))");
		}
		// Closes the Model crossjoin that one of the branches above opened.
		if (hasModel) {
			b.append(")");
		}
		return b.toString();
	}

	public String buildAxisMdx() {
		final boolean hasClearing = profile == null ? false : profile.hasClearing();
		final boolean hasAccount = profile == null ? false : profile.hasAccounts();
		final boolean hasModel = profile == null ? false : profile.hasModel();

		final boolean hasOuter = hasClearing || hasAccount ? true : false;
		String outer = null;
		if (hasOuter) {
			// Clearing takes precedence over accounts, as in buildCrossjoinMdx.
			outer = hasClearing ? "[Clearing].[All]" : "[Account].[All]";
		}

		final StringBuilder b = new StringBuilder();
		b.append("Hierarchize(");

		// Here Model is always the outermost crossjoin, whereas buildCrossjoinMdx nests it inside
		// the clearing or account one.
		if (hasModel) {
			b.append("Crossjoin({[Model].[All]},");
		}
		if (hasOuter) {
			b.append("Crossjoin(");
			final MyExp expX = new MyExp(outer, true);
			final MyExp expC = MyExp.withLevelOffset(expX, -1);
			b.append(expC.toString());
			b.append(",");
		}
		b.append("Crossjoin(");
		final MyExp expX = new MyExp(Dimension.CONTRACTS.getAllLevel(), true);
		// The contracts level offset is -1 here, against +1 in buildCrossjoinMdx.
		final MyExp expC = MyExp.withLevelOffset(expX, -1);
		b.append(expC.toString());
		b.append(", ");
		b.append(membersFor(firstType));
		if (hasOuter) {
			b.append(")))");
		} else {
			b.append("))");
		}
		if (hasModel) {
			b.append(")");
		}
		return b.toString();
	}

	/**
	 * Only the second type's member children, with no profile dimensions crossjoined.
	 */
	public String getSecondAxis() {
		return membersFor(secondType);
	}

	/**
	 * UNKNOWN gives an empty string, which callers splice into the MDX text as it is.
	 */
	private String membersFor(final CT type) {
		switch (type) {
		case PRICE:
			return "[Price Change].[All Price Changes].Children";
		case INTERESTRATE:
			return "[Interest Rate Change].[All Interest Rate Changes].Children";
		case VOLATILITY:
			return "[Volatility Change].[All Volatility Changes].Children";
		default:
			return "";
		}
	}
}
