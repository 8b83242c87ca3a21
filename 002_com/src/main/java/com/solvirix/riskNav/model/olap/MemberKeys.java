package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

/**
 * Reads the key properties (symbol, combo, underlying, expiration, contract) of a cube member.
 */
public class MemberKeys {

	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;			
	/**
	 * Has the same value as LEVEL_1, so the two cannot be told apart in comparisons or switch
	 * cases.
	 */
	public static final int LEVEL_FIRST = 1;
	public static final int MAX_LEVEL = 5;
	
	/** 
	 * Key property value that stands for an unset key. 
	 */
	public static final String NULL_MARKER = "#null";
	private final MyMember member;
	
	public MemberKeys(MyMember member) {
		this.member = member;
	}
	
	/**
	 * @return level of the member in the cube hierarchy
	 */
	public int getLevel() {
		return member.getLevel();
	}
	
	public boolean hasContract() {
		return member.hasContract();
	}
	
	public ContractID getContractId() {
		return getSymbolId(member);
	}
	
	public String getComboName() {
		return getComboName(member);
	}
	
	public String getExpirationName() {
		return getExpirationName(member);
	}
	
	public ContractID getContract() {
		return getContractId(member);
	}
	
	/**
	 * @return underlying ID at cube level 3 or above, invalid contract ID below 
	 */
	public ContractID getUnderlyingId() {
		return getUnderlyingId(member);
	}
	
	public ComboConID getComboConId() {
		return getComboConId(member);
	}
	
	
	/**
	 * @return contract ID of the member's root key 
	 * <i>or null</i> if the member is a combo 
	 */
	public ContractID getRootContractId() {
		// Combos return null rather than the invalid contract ID, so callers must check for null.
		if (member.isCombo()) {
			return null;
		}
		return toContractId(member.getRootKey());
	}

	@Override
	public String toString() {
		return member.toString();
	}

	/**
	 * @param requiredLevel
	 * @return 
	 * <ul>
	 * <li> <code>true</code> 	if requiredLevel is between {@link #LEVEL_2} and {@link #LEVEL_4} inclusive
	 * <li> <code>false</code> 	otherwise
	 * </ul>   
	 */
	public static boolean isLevelReached(int requiredLevel) {
		// Only levels 2, 3 and 4 qualify; level 5 (MAX_LEVEL) is excluded.
		return requiredLevel >= LEVEL_2 && requiredLevel <= LEVEL_4;
	}
	
	/**
	 * @param member
	 * @return symbol contract ID, or invalid contract ID if the member has a contract
	 */
	public static ContractID getSymbolId(MyMember member) {
		// A member that has a contract never yields a symbol, even if a Symbol property is
		// present.
		return member.hasContract() ? ContractID.INVALID_CONID : lookupContractId(member, MemberKeys.SYMBOL_KEY);
	}
	
	/**
	 * @param member
	 * @return combo name
	 */
	public static String getComboName(MyMember member) {
		// Below level 2 there is no combo, so null is returned without reading the property.
		return member.getLevel() < MemberKeys.LEVEL_2 ? null : lookupName(member, MemberKeys.COMBO_KEY);
	}
	
	/**
	 * @param member
	 * @return underlying contract ID. Invalid contract ID if unresolved by -1 or below level 3.
	 */
	public static ContractID getUnderlyingId(MyMember member) {
		return member.getLevel() < MemberKeys.LEVEL_3 ? ContractID.INVALID_CONID : lookupContractId(member, MemberKeys.FUT_UNDER_KEY);
	}

	public static String getExpirationName(MyMember member) {
		// Below level 4, and wherever the key is unset, the result falls back to the no-expiration
		// constant, so it never returns null.
		String expirationName = member.getLevel() < MemberKeys.LEVEL_4 ? null : lookupName(member, MemberKeys.EXPIRATION_KEY);
		return expirationName != null ? expirationName : TpsContract.NO_EXPIRATION;
	}

	public static ContractID getContractId(MyMember member) {
		return lookupContractId(member, MemberKeys.CONTRACT_KEY);
	}

	public static ComboConID getComboConId(MyMember member) {
		// At levels below 2 the combo name passed here is null.
		return ComboConID.of(getContractId(member), getComboName(member));
	}

	private static String lookupName(MyMember member, String keyPropertyName) {
		String keyProperty = member.getKeyProperty(keyPropertyName);
		// The marker string is turned into null so every lookup treats it the same as a missing
		// key.
		return MemberKeys.NULL_MARKER.equals(keyProperty) ? null : keyProperty;
	}
	
	private static ContractID lookupContractId(MyMember member, String keyPropertyName) {
		return toContractId(lookupName(member, keyPropertyName));
	}
	
	/**
	 * Converts string to contract ID handling unresolved contracts. -1 means unresolved. 
	 * @param key
	 * @return <code>null</code> if key is <code>null</code>, invalid contract ID if unresolved 
	 */
	private static ContractID toContractId(String key) {
		// Null stays null here so callers can tell an absent key from a present but unparsable
		// one.
		ContractID result = null;
		if (key != null) {
			// A non-numeric key keeps -1, so it counts as unresolved instead of throwing; "0" and
			// negative values are unresolved too.
			int keyValue = -1;
			try { 
				keyValue = Integer.parseInt(key);
			} catch (NumberFormatException ok) {
			}
			// For example, "12345" gives a contract ID of 12345, while "-1", "0" or "abc" give the
			// invalid contract ID.
			result = keyValue > 0 ? ContractID.create(keyValue) : ContractID.INVALID_CONID;
		}
		return result;
	}

	public final static String COMBO_KEY = "Combo";
	public static final String SYMBOL_KEY = "Symbol";
	public final static String FUT_UNDER_KEY = "FutUnder";
	public final static String EXPIRATION_KEY = "Expiration";
	public static final String CONTRACT_KEY = "Contract";
}
