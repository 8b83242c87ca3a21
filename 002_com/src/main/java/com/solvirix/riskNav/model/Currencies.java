package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.AccountScope;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The risk model of a product portfolio: its resolved positions per account scope and contract, with
 * the contract's label, expiry, size and value in the portfolio's currency.
 */
public class Currencies
{
	/** The feed's pseudo currency that holds an account's cash summed in its base currency. */
	public static final Currency excludedCurrency = new Currency("BASE");

	private final Currency currency;

	/**
	 * One entry per scope and contract. Putting the same key again replaces the entry but keeps
	 * its place in the order.
	 */
	private final Map<Key, Entry> entries = new LinkedHashMap<>();

	public Currencies(Currency currency)
	{
		this.currency = currency;
	}

	public Currency getCurrency()
	{
		return currency;
	}

	/**
	 * value may be null. Calls with the same scope and contract overwrite each other.
	 */
	public synchronized void put(AccountScope scope, ContractID conid, Expiry expiry, String label, BigDecimal positionSize, Double value)
	{
		entries.put(new Key(scope, conid), new Entry(expiry, label, positionSize, value));
	}

	public synchronized void clear()
	{
		entries.clear();
	}

	/** @return the number of positions in the model */
	public synchronized int size()
	{
		return entries.size();
	}

	/** @return true when a position of the contract is in the model */
	public synchronized boolean isResolved(ContractID conid)
	{
		// Scans every entry, so a position in any scope counts.
		for (Key key : entries.keySet()) {
			if (key.conid.equals(conid))
				return true;
		}
		return false;
	}

	/** @return the label of each contract in the model */
	public synchronized Map<ContractID, String> getNames()
	{
		// A contract held in several scopes appears once, with the label of its last entry in
		// insertion order. The map is new on each call.
		Map<ContractID, String> names = new HashMap<>();
		for (Map.Entry<Key, Entry> e : entries.entrySet())
			names.put(e.getKey().conid, e.getValue().label);
		return names;
	}

	private static final class Key
	{
		final AccountScope scope;
		final ContractID conid;

		Key(AccountScope scope, ContractID conid)
		{
			this.scope = scope;
			this.conid = conid;
		}

		@Override
		public boolean equals(Object obj)
		{
			// Null scopes or null contract ids compare equal to each other.
			return obj instanceof Key && Objects.equals(scope, ((Key) obj).scope) && Objects.equals(conid, ((Key) obj).conid);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(scope, conid);
		}
	}

	private static final class Entry
	{
		final Expiry expiry;
		final String label;
		final BigDecimal positionSize;
		final Double value;

		Entry(Expiry expiry, String label, BigDecimal positionSize, Double value)
		{
			this.expiry = expiry;
			this.label = label;
			this.positionSize = positionSize;
			this.value = value;
		}
	}
}
