/*
 * Keeps one ContractBetaStore per ContractID in a concurrent map and turns entry changes into
 * ContractListener events. Entries are created lazily by getEntry or in bulk by fromXml, and
 * putEntry attaches the shared EventForwarder to each one, so beta changes inside an entry reach
 * this store's listeners. isModified combines the store's own dirty flag with each entry's
 * isDirty, and toXml writes only non-empty entries.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.PropertiesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.event.EventListenerList;

public class ContractStateStore implements ContractStore
{
	/**
	 * Set when getEntry creates an entry or removeContract removes one; only fromXml clears it,
	 * after loading.
	 */
	private boolean dirty;
	private ConcurrentMap<ContractID, ContractBetaStore> entries = new ConcurrentHashMap<>();
	private EventListenerList listeners = new EventListenerList();
	/**
	 * A single forwarder shared by every stored entry; it calls back into this store's fire
	 * methods.
	 */
	private BetaStoreListener forwarder;
	
	
	public ContractStateStore()
	{
		forwarder = new EventForwarder(this);
	}


	@Override
	public BetaStore getEntry(ContractID tickerID)
	{
		ContractID conId2 = tickerID;
		// Null and invalid ids get the shared BetaStore.EMPTY and are never stored.
		if (tickerID == null)
		{
			return BetaStore.EMPTY;
		}

		if (ContractID.INVALID_CONID.equals(conId2))
		{
			return BetaStore.EMPTY;
		}

		// An unknown id gets a new entry, marks the store dirty and fires onContractAdded before
		// the entry is returned, so repeat calls return the same entry without further events.
		if (!entries.containsKey(tickerID))
		{
			putEntry(tickerID, new ContractBetaStore(tickerID, false));
			dirty = true;

			fireContractAdded(tickerID);
		}
		return entries.get(tickerID);
	}


	public static ContractStore fromXml(String xml)
	{
		ContractStateStore result = new ContractStateStore();

		Properties props = PropertiesUtils.xmlToProps(xml);

		for (String key : props.stringPropertyNames())
		{
			ContractID id = ContractID.valueOf(key);
			ContractBetaStore entry = ContractBetaStore.fromXml(props.getProperty(key), id);
			// Invalid ids are silently skipped by putEntry, and no added events fire while
			// loading.
			result.putEntry(id, entry);
		}

		// A freshly loaded store reports unmodified unless one of its entries reports itself
		// dirty.
		result.dirty = false;

		return result;
	}


	@Override
	public String toXml()
	{
		String result = null;

		Map<ContractID, BetaStore> copy = new HashMap<>(entries);
		Properties props = new Properties();
		for (Map.Entry<ContractID, BetaStore> entry : copy.entrySet())
		{
			// An entry created by getEntry but never filled is left out here, so it does not come
			// back on the next load.
			if (!entry
					.getValue()
					.isEmpty())
			{
				props.put(entry
						.getKey()
						.toString(), entry
								.getValue()
								.toXml());
			}
		}
		result = PropertiesUtils.propsToXml(props, "");

		return result;
	}


	@Override
	public boolean isModified()
	{
		boolean storeModified = dirty;
		if (!dirty)
		{ // check if any entry modified.
			storeModified = anyEntryModified();
		}

		return storeModified;
	}


	private boolean anyEntryModified()
	{

		Map<ContractID, ContractBetaStore> copy = new HashMap<>(entries);
		for (BetaStore mapEntry : copy.values())
		{
			boolean entryModified = mapEntry.isDirty();
			if (entryModified)
			{ // found one
				return true;
			}
		}

		return false;
	}


	@Override
	public Set<ContractID> getContractIds()
	{
		return new HashSet<>(entries.keySet());
	}


	@Override
	public void addListener(ContractListener listener)
	{
		listeners.add(ContractListener.class, listener);
	}


	private void putEntry(ContractID cid, ContractBetaStore store)
	{
		if (cid == null)
		{
			return;
		}

		if (ContractID.INVALID_CONID.equals(cid))
		{
			return;
		}

		if (store == null)
		{
			return;
		}

		store.setListener(forwarder);
		entries.put(cid, store);
	}


	protected void fireContractAdded(ContractID cid)
	{
		ContractListener[] list = listeners.getListeners(ContractListener.class);
		for (ContractListener listener : list)
		{
			listener.onContractAdded(cid);
		}
	}


	protected void fireContractRemoved(ContractID cid)
	{
		for (ContractListener listener : listeners.getListeners(ContractListener.class))
		{
			listener.onContractRemoved(cid);
		}
	}


	protected void fireAmountChanged(ContractID ref1, ContractID ref2, double beta)
	{
		for (ContractListener listener : listeners.getListeners(ContractListener.class))
		{
			listener.onAmountChanged(ref1, ref2, beta);
		}
	}


	protected void fireLinkChanged(ContractID ref1, ContractID ref2)
	{
		for (ContractListener listener : listeners.getListeners(ContractListener.class))
		{
			listener.onLinkChanged(ref1, ref2);
		}
	}


	protected void fireContractUpdated(ContractID cid)
	{
		for (ContractListener listener : listeners.getListeners(ContractListener.class))
		{
			listener.onContractUpdated(cid);
		}

	}


	@Override
	public boolean containsContract(ContractID tickerID)
	{
		return entries.containsKey(tickerID);
	}


	@Override
	public void removeContract(ContractID cid)
	{
		if (cid == null)
		{
			return;
		}

		// An id that is not stored returns here with no event and no change to the dirty flag.
		BetaStore betaStore = entries.remove(cid);
		if (betaStore == null)
		{
			return;
		}

		((ContractBetaStore) betaStore).setListener(null);
		dirty = true;

		fireContractRemoved(cid);
	}
}
