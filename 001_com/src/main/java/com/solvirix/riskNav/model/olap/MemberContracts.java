/*
 * Reads contract identifiers and labels stored as string properties on a pivot cube member, and
 * reads each field only when the member is deep enough. Instance methods delegate to the static
 * ones on the wrapped member, and the alarm-facing names delegate again to those instance methods.
 * All text passes through getField, which maps the null marker to null. Contract fields then go
 * through parseContractId.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.model.tps.ContractPosition;

/**
 * Convenience methods to extract contract from a cube member.
 */
public class MemberContracts {
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;

	public static final int LEVEL_FIRST = LEVEL_1;
	public static final int LEVEL_MAX   = LEVEL_5;

	public static final String  COMBO_KEY               = "Combo";
	public static final String  SYMBOL_KEY              = "Symbol";
	public static final String  FUT_UNDER_KEY           = "FutUnder";
	public static final String  EXPIRATION_KEY           = "Expiration";
	public static final String  CONTRACT_KEY            = "Contract";

	/** Indicator used for empty key value */
	public static final String NULL_MARKER = "#null";

	/**
	 * Wrapped member; every instance getter reads from it.
	 */
	private final MyMember member;


	public MemberContracts(MyMember member) {
		this.member = member;
	}

	public int getDepth() {
		return member.getDepth();
	}

	public boolean hasContract() {
		return member.isAll();
	}

	public ContractID getSymbolContract() {
		return getSymbolContract(member);
	}

	public String getCombo() {
		return getCombo(member);
	}

	public ContractID getFutUnderContract() {
		return getFutUnderContract(member);
	}

	public String getExpiration() {
		return getExpiration(member);
	}

	public ContractID getContract() {
		return getContract(member);
	}

	public ComboConID getComboContract() {
		return getComboContract(member);
	}

	public ContractID getParentContract() {
		// A root member has no parent, so null is returned instead of a contract.
		return member.isRoot() ? null : getSymbolContract(member.getParent());
	}

	@Override
	public String toString() {
		return member.toString();
	}

	// ===== the names the alarm lookups use (level 1 root, 2 future root, 3 expiry, 4 conid, 5 combo) =====

	public boolean isTabLevel() {
		return hasContract();
	}

	public int getLevel() {
		return getDepth();
	}

	public ContractID getRootConid() {
		return getSymbolContract();
	}

	public ContractID getFutureRootConid() {
		return getFutUnderContract();
	}

	public String getExpiryLabel() {
		return getExpiration();
	}

	public ContractID getConid() {
		return getContract();
	}

	public ComboConID getComboKey() {
		return getComboContract();
	}

	/**
	 * True only for depths 2, 3 and 4, so depth 1 and depth 5 both give false.
	 */
	public static boolean isDepthInRange(int depth) {
		return
				depth >= LEVEL_2 &&
				depth <= LEVEL_4;
	}

	/**
	 * An all member yields INVALID_CONID without reading the symbol property.
	 */
	public static ContractID getSymbolContract(MyMember member) {
		return member.isAll()
				? ContractID.INVALID_CONID
				: getContractField(member, SYMBOL_KEY);
	}

	/**
	 * Below depth 2 no combo is read and null is returned.
	 */
	public static String getCombo(MyMember member) {
		return member.getDepth() >= LEVEL_2
				? getField(member, COMBO_KEY) : null;
	}

	public static ContractID getFutUnderContract(MyMember member) {
		return member.getDepth() >= LEVEL_3
				? getContractField(member, FUT_UNDER_KEY)
				: ContractID.INVALID_CONID;
	}

	/**
	 * Below depth 4 this gives null; deeper, a missing or marker value falls back to the spot
	 * expiry label.
	 */
	public static String getExpiration(MyMember member) {
		if (member.getDepth() >= LEVEL_4) {
			String expiration = getField(member, EXPIRATION_KEY);
			if (expiration == null) {
				expiration = ContractPosition.spotExpiryLabel;
			}
			return expiration;
		}
		return null;
	}

	public static ContractID getContract(MyMember member) {
		return getContractField(member, CONTRACT_KEY);
	}

	/**
	 * Pairs the contract with the combo text, which is null at depth 1.
	 */
	public static ComboConID getComboContract(MyMember member) {
		return ComboConID.of(getContract(member), getCombo(member));
	}

	private static String getField(MyMember member, String name) {
		String text = member.getProperty(name);
		// A stored marker becomes null, so callers see a single empty form.
		if (NULL_MARKER.equals(text)) {
			text = null;
		}
		return text;
	}

	private static ContractID getContractField(MyMember member, String name) {
		return parseContractId(getField(member, name));
	}

	private static ContractID parseContractId(String text) {
		ContractID id = null;

		// Null text gives null rather than INVALID_CONID, which keeps an absent field apart from
		// an unreadable one.
		if (text != null) {
			int value = -1;

			try {
				value = Integer.parseInt(text);
			} catch (NumberFormatException nfex) {
				;
			}

			// For example, "123" gives create(123), while "abc" (value left at -1) and "0" are not
			// positive and both give INVALID_CONID.
			id = value > 0 ? ContractID.create(value) : ContractID.INVALID_CONID;
		}

		return id;
	}
}
