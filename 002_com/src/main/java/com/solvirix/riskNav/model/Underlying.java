package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.IssuerScope;
import com.solvirix.riskNav.util.SelectionItem;

import java.util.Objects;

import ji18n.RiskNavLanguage;

/**
 * An underlying contract as chosen in the filters, lists and OSA restrictions: its contract id and
 * its label. A few shared entries stand for no real contract (all underlyings, none, the OSA
 * restriction markers).
 */
public class Underlying implements IssuerScope, SelectionItem, Comparable<Underlying>
{
	/** The entry for all underlyings; it has no contract id. */
	public static final Underlying ALL = new Underlying(null, RiskNavLanguage.getInstance().translate("RiskNav.All"), true);
	/** No underlying selected: no restriction (a filter without a secondary underlying hands it on), so it answers isAll. */
	public static final Underlying NONE = new Underlying(null, RiskNavLanguage.getInstance().translate("RiskNav.None"), true);
	/** The empty entry, for a contract that is not known. */
	public static final Underlying EMPTY = new Underlying(ContractID.INVALID_CONID, "", false);
	/** The default selection and OSA restriction: the whole portfolio, all underlyings. */
	public static final Underlying DEFAULT = new Underlying(null, "", true);
	/** OSA restriction marker: the lock restriction. */
	public static final Underlying LOCK = new Underlying(null, "", false);
	/** Change marker: the model is new and nothing in it was changed on purpose. */
	public static final Underlying FIRST = new Underlying(null, "", false);
	/** The row that follows the 'all' entry in the position lists. */
	public static final Underlying ALL_UNDERLYING = new Underlying(null, RiskNavLanguage.getInstance().translate("RiskNav.Underlying"), false);

	/**
	 * Null for ALL, NONE, DEFAULT, LOCK, FIRST and ALL_UNDERLYING. EMPTY holds INVALID_CONID.
	 */
	private final ContractID contractId;
	private final String label;
	private final boolean all;

	public Underlying(ContractID contractId, String label)
	{
		this(contractId, label, false);
	}

	private Underlying(ContractID contractId, String label, boolean all)
	{
		this.contractId = contractId;
		// A null label is stored as "", so toString and compareTo never see null.
		this.label = label == null ? "" : label;
		this.all = all;
	}

	/**
	 * These id accessors all return the same field.
	 */
	public ContractID getContractId()
	{
		return contractId;
	}

	public ContractID getConid()
	{
		return contractId;
	}

	public ContractID getContract()
	{
		return contractId;
	}

	public ContractID getId()
	{
		return contractId;
	}

	public ContractID getKey()
	{
		return contractId;
	}

	public ContractID getUnderlying()
	{
		return contractId;
	}

	public ContractID getValue()
	{
		return contractId;
	}

	/**
	 * These text accessors all return the same label.
	 */
	public String getDescription()
	{
		return label;
	}

	public String getText()
	{
		return label;
	}

	/** @return true for the shared entries that stand for no real contract */
	public boolean isWildcard()
	{
		return isSpecial();
	}

	public String getLabel()
	{
		return label;
	}

	public String getName()
	{
		return label;
	}

	public String getDisplayName()
	{
		return label;
	}

	/** @return true for the entry that stands for all underlyings */
	public boolean isAll()
	{
		return all;
	}

	/** @return true for the shared entries that stand for no real contract */
	public boolean isSpecial()
	{
		// Checks identity, so ALL is not special, and an Underlying built with the same fields as
		// a marker is not special either.
		return this == NONE || this == EMPTY || this == DEFAULT || this == LOCK || this == FIRST || this == ALL_UNDERLYING;
	}

	/** @return true for the entry of a real contract, not 'all' nor a shared marker */
	public boolean isFinancialInstrument()
	{
		// EMPTY fails both through isSpecial and through its invalid id.
		return !all && !isSpecial() && ContractID.isValidConId(contractId);
	}

	/** @return true for a list row that holds no contract of its own */
	public boolean isPlaceholder()
	{
		return isSpecial();
	}

	@Override
	public String toString()
	{
		return label;
	}

	@Override
	public int compareTo(Underlying o)
	{
		// 'all' sorts first, then by label
		if (all != o.all)
			return all ? -1 : 1;
		// String order, case-sensitive. Two different contracts with the same label compare as 0
		// even though equals is false.
		return label.compareTo(o.label);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof Underlying))
			return false;
		Underlying that = (Underlying) o;
		// the shared entries without contract id are only equal to themselves
		if (contractId == null || that.contractId == null)
			return false;
		return contractId.equals(that.contractId);
	}

	@Override
	public int hashCode()
	{
		// Entries with no id hash by identity, matching equals, which makes them equal only to
		// themselves.
		return contractId == null ? System.identityHashCode(this) : Objects.hashCode(contractId);
	}
}
