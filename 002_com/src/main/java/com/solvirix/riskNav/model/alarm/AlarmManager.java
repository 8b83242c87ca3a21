package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;

/**
 * The AlarmManager is responsible for managing the alarm stores. The stores are kept in a tree keyed by clearing,
 * account and model.
 */
public class AlarmManager
{
	public static AlarmNode createRoot()
	{
		return NoFilterFilter.getInstance();
	}

	AlarmStore findStore(AlarmStoreKey k)
	{
		// A null key is logged with a stack trace and yields null rather than throwing.
		if (k == null)
		{
			LogWriter.Warn(this, new Object[] { "Cannot retrieve an AlarmStore with a null key", new Exception("Stack trace") }); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		// Any missing level short-circuits to null, so an unknown clearing, account or model never
		// creates nodes here.
		BondAlarmNode tab = tree.getChild(k.getClearing());
		MeasureAlarmNode measure = tab == null ? null : tab.getContent();
		ContentAlarmNode c = measure == null ? null : measure.getChild(k.getAccount());
		AlarmRootNode r = c == null ? null : c.getContent();
		OtherAlarmNode o = r == null ? null : r.getChild(k.getModel());
		return o == null ? null : o.getContent();
	}

	// like findStore, but creates the missing nodes on the way
	private AlarmStore ensureStore(AlarmStoreKey k)
	{
		if (k == null)
		{
			LogWriter.Warn(this, new Object[] { "Cannot retrieve an AlarmStore with a null key", new Exception("Stack trace") }); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		// Levels are created top down, so each getChild below finds the node the line before it
		// made sure of.
		if (!this.tree.hasChild(k.getClearing()))
			addTab(k.getClearing());

		MeasureAlarmNode currSym = this.tree.getChild(k.getClearing()).getContent();

		if (!currSym.hasChild(k.getAccount()))
			addCategory(currSym, k.getAccount());

		AlarmRootNode r = currSym.getChild(k.getAccount()).getContent();

		if (!r.hasChild(k.getModel()))
			addGroup(r, k.getModel());

		OtherAlarmNode alarmGroupNode = r.getChild(k.getModel());

		return alarmGroupNode.getContent();
	}

	/**
	 * mapping: clearing -> account -> model -> store
	 */
	private KeyAlarmNode tree = new KeyAlarmNode();

	/**
	 * The alarm last created by {@link #getOrCreateAlarm(AlarmKey)} or set by {@link #setAlarm(AlarmGroup)}.
	 */
	private AlarmGroup alarm = null;

	boolean isEnabled(TabCategory selectedTab)
	{
		return tree.filterCategory(selectedTab, true);
	}

	boolean isEnabledFor(TabCategory selectedTab, String clearingAccount)
	{
		BondAlarmNode tab = tree.getChild(clearingAccount);

		// An unknown clearing counts as disabled.
		return tab == null ? false : tab.filterCategory(selectedTab, true);
	}

	boolean isEnabledForPath(TabCategory t, String clearingAccount, String account)
	{
		BondAlarmNode tab = tree.getChild(clearingAccount);
		MeasureAlarmNode measure = tab == null ? null : tab.getContent();
		ContentAlarmNode category = measure == null ? null : measure.getChild(account);

		// An unknown clearing or account counts as disabled.
		return category == null ? false : category.filterCategory(t, true);
	}

	/**
	 * @return a snapshot of the alarms in all stores
	 */
	public List<AlarmGroup> getAlarms()
	{
		// A new list is built on every call, so later changes to the stores do not alter it.
		List<AlarmGroup> alarms = new ArrayList<>();
		for (AlarmStore store : getStores())
			alarms.addAll(store.getAlarms());
		return alarms;
	}

	/**
	 * @return a list of all the stores in the tree
	 */
	private List<AlarmStore> getStores()
	{
		List<AlarmStore> stores = new ArrayList<>();
		for (BondAlarmNode tn : this.tree.getChildren())
		{
			for (ContentAlarmNode on : tn.getContent().getChildren())
			{
				for (OtherAlarmNode mn : on.getContent().getChildren())
					stores.add(mn.getContent()); // getContent() returns the store
			}
		}
		return stores;
	}

	AlarmGroup getAlarm(AlarmKey key)
	{
		AlarmStore store = findStore(key.getStoreKey());
		return store == null ? null : store.findAlarm(key);
	}

	// removes the alarm from its store and drops the store's nodes once the store is empty
	boolean removeAlarm(AlarmKey key, boolean lockAlarmOn)
	{
		boolean result = false;
		AlarmStoreKey tk = key.getStoreKey();
		AlarmStore store = findStore(tk);
		if (store != null)
		{
			// Linked alarms take the others sharing this symbol, measure and type with them, and
			// these are removed before the key itself, so the emptiness check below sees the store
			// after all of them are gone.
			if (lockAlarmOn && key.isLinked())
			{
				List<AlarmKey> others = store.getAlarmKeys(key.getCategory(), key.getUnderlyingId(), key.getExpiration());
				for (AlarmKey other : others)
					store.removeAlarm(other, lockAlarmOn);
			}
			result = store.removeAlarm(key, lockAlarmOn);

			// Pruning happens only once the last alarm is gone; a store that still holds alarms
			// keeps its nodes.
			if (store.isEmpty())
			{
				removeFromStores(tk);
			}
		}

		return result;
	}

	AlarmGroup getAlarm()
	{
		return alarm;
	}

	void setAlarm(AlarmGroup a)
	{
		this.alarm = a;
	}

	AlarmGroup getOrCreateAlarm(AlarmKey key)
	{
		AlarmStore store = ensureStore(key.getStoreKey());
		AlarmGroup a = store.findAlarm(key);
		// The remembered alarm changes only when a new one is created, not when an existing one is
		// found.
		if (a == null)
		{
			a = store.createAlarm(key);
			setAlarm(a);
		}
		return a;
	}

	void addAlarm(AlarmGroup a)
	{
		AlarmStore store = ensureStore(a.getKey().getStoreKey());
		store.addAlarm(a);
	}

	void dispose()
	{
		// After this the tree is null, so this must be the last call on the manager.
		disposeNode(this.tree);

		this.tree = null;
	}

	/**
	 * Recursively clears the given node, its children and its content.
	 *
	 * @param n
	 *            the node to dispose
	 */
	private void disposeNode(AlarmTreeNode2<?, ?> n)
	{
		// Children are disposed before this node is cleared, since clearing first would leave
		// nothing to iterate.
		if (!n.isEmpty())
		{
			for (AlarmTreeNode2<?, ?> a : n.getChildren())
				disposeNode(a);
			n.clear();
		}
		// Content is handled even for a node without children, so a leaf's store is still cleared.
		Object o = n.getContent();
		if (o instanceof AlarmTreeNode2)
			disposeNode((AlarmTreeNode2<?, ?>) o);
		else if (o instanceof AlarmStore)
			((AlarmStore) o).clear();
	}

	/**
	 * For each store in the tree retrieve its tree model and fill in a set, so each model occurs once.
	 *
	 * @see #getTreeModelMap()
	 */
	Set<DefaultTreeModel> getTreeModels()
	{
		// A set is used because several stores may return the same model, which must appear once.
		Set<DefaultTreeModel> models = new HashSet<>();
		for (AlarmStore store : getStores())
			models.add(store.getTreeModel());
		return models;
	}

	/**
	 * @see #getTreeModels()
	 */
	Map<AlarmStoreKey, DefaultTreeModel> getTreeModelMap()
	{
		Map<AlarmStoreKey, DefaultTreeModel> models = new HashMap<>();
		for (Map.Entry<AlarmStoreKey, AlarmStore> entry : getStoreMap().entrySet())
			models.put(entry.getKey(), entry.getValue().getTreeModel());
		return models;
	}

	/**
	 * @return a map of key to alarm cache
	 */
	Map<AlarmStoreKey, AlarmStore> getStoreMap()
	{
		Map<AlarmStoreKey, AlarmStore> lookup = new HashMap<>();
		for (BondAlarmNode tn : this.tree.getChildren())
		{
			for (ContentAlarmNode on : tn.getContent().getChildren())
			{
				for (OtherAlarmNode mn : on.getContent().getChildren())
				{
					// The key is rebuilt from the node names, which are the clearing, account and
					// model the nodes were added under.
					AlarmStoreKey key = AlarmStoreKey.create(tn.getName(), on.getName(), mn.getName());
					lookup.put(key, mn.getContent()); // getContent() returns the store
				}
			}
		}
		return lookup;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// tree helpers
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private void addTab(String name)
	{
		BondAlarmNode t = new BondAlarmNode(this.tree, name, new MeasureAlarmNode());
		this.tree.addChild(name, t);
	}

	private static void addCategory(MeasureAlarmNode parent, String category)
	{
		ContentAlarmNode child = new ContentAlarmNode(parent, category, new AlarmRootNode());
		parent.addChild(category, child);
	}

	private static void addGroup(AlarmRootNode parent, String symbol)
	{
		OtherAlarmNode child = new OtherAlarmNode(parent, symbol, new AlarmStore());
		parent.addChild(symbol, child);
	}

	/**
	 * Removes the group node and clears its store, then removes the parent nodes that became empty.
	 *
	 * @param key
	 *            the store key
	 */
	private void removeFromStores(AlarmStoreKey key)
	{
		try
		{
			// any of the next couple calls may throw NPE if nodes do not exist
			MeasureAlarmNode currSym = this.tree.getChild(key.getClearing()).getContent();
			AlarmRootNode r = currSym.getChild(key.getAccount()).getContent();
			removeLeaf(r, key.getModel()); // remove leaf and content
			if (r.isEmpty())
				currSym.removeChild(key.getAccount());
			if (currSym.isEmpty())
				this.tree.removeChild(key.getClearing());
		}
		catch (NullPointerException x)
		{
			LogWriter.Warn(this, new Object[] { "Couldn't remove an alarm from the multi alarm store because the related AlarmStore wasn't found by it's key", key }); //$NON-NLS-1$
		}
	}

	private static void removeLeaf(AlarmRootNode parent, String childKey)
	{
		// A missing model node is ignored; otherwise its store is cleared as it leaves the tree.
		OtherAlarmNode child = parent.removeChild(childKey);
		if (child == null)
			return;
		child.getContent().clear();
	}
}
