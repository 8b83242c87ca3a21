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
 * All of the stored alarms, organized in a hierarchy of nodes. This store is NOT thread-safe.
 * <p>
 * Categorization levels:
 * <li>clearing key
 * <li>account key
 * <li>model key
 * <li>alarms
 */
public class MultiAlarmStore {

	/** Returns a filter that accepts no tab category */
	public static TabCategoryFilter getEmptyFilter() {
		return EmptyTabCategoryFilter.getInstance();
	}

	/**
	 * Returns the alarm store corresponding to the passed intersection of keys or null if none exists.
	 * 
	 * @see #createStore
	 */
	AlarmFilter getStore(AlarmStoreKey k) {

		if (k == null) {
			LogWriter.Warn(this, "Cannot retrieve an AlarmStore with a null key", new Exception("Stack trace"));
			return null;
		}

		// Each level is looked up only when the level above exists, so a missing clearing, account
		// or model key gives null instead of an exception.
		ClearingNode<?> clearingNode = store.getChild(k.getClearing());
		ConditionGroupNode condGroup = clearingNode == null ? null : (ConditionGroupNode)clearingNode.getContent();

		DelegatingAlarmNode valGroup = condGroup == null ? null : condGroup.getChild(k.getAccount());
		TypeGroupNode atGroup = valGroup == null ? null : (TypeGroupNode)valGroup.getContent();

		StoreNode<AlarmFilter> amGroup = atGroup == null ? null : atGroup.getChild(k.getModel());
		AlarmFilter store = amGroup == null ? null : (AlarmFilter)amGroup.getContent();

		return store;
	}

	/**
	 * Returns a store corresponding to the passed keys. Creates the whole alarm node branch if needed.
	 * 
	 * @see #getStore
	 */
	private AlarmFilter createStore(AlarmStoreKey k) {

		if (k == null) {
			LogWriter.Warn(this, "Cannot retrieve an AlarmStore with a null key", new Exception("Stack trace"));
			return null;
		}

		// create groups for any missing entries
		if (!store.hasChild(k.getClearing()))
			addGroup(k.getClearing());

		// The groups are created just above when absent, so these lookups always find a node.
		ConditionGroupNode condGroup = store.getChild(k.getClearing()).getContent();

		if (!condGroup.hasChild(k.getAccount()))
			addSubgroup(condGroup, k.getAccount());

		TypeGroupNode atGroup = condGroup.getChild(k.getAccount()).getContent();

		if (!atGroup.hasChild(k.getModel()))
			addItem(atGroup, k.getModel());

		// return the store
		AlarmFilter store = atGroup.getChild(k.getModel()).getContent();

		return store;
	}

	/** Returns true if there is an alarm store with the specified category for any store key */
	boolean hasCategory(TabCategory category) {
		// Checked on the root, so every clearing node is covered.
		return store.matchesCategory(category, true);
	}

	/** Returns true if there is an alarm store with the specified category for the specified store key */
	boolean hasCategoryForKey(TabCategory category, String clearing) {

		ClearingNode<?> clearingNode = store.getChild(clearing);

		// An unknown clearing key counts as no match.
		return clearingNode == null ? false : clearingNode.matchesCategory(category, true);
	}

	/** Returns true if there is an alarm store with the specified category for the specified store keys */
	boolean hasCategoryForKeys(TabCategory category,
			String clearing,
			String account) {

		ClearingNode<?> clearingNode = store.getChild(clearing);

		ConditionGroupNode conditionGroup = clearingNode == null ? null : (ConditionGroupNode)clearingNode.getContent();
		DelegatingAlarmNode valueNode = conditionGroup == null ? null : conditionGroup.getChild(account);

		// An unknown clearing or account key counts as no match.
		return valueNode == null ? false : valueNode.matchesCategory(category, true);
	}

	/** Returns a list of all alarms present in this store */
	public List<Alarm> getAlarms() {
		List<Alarm> result = new ArrayList<Alarm>();

		for (AlarmFilter store : collectStores())
			result.addAll(store.getAlarms());

		return result;
	}

	/** Collects the stores held by the model nodes of all clearing and account nodes. */
	private List<AlarmFilter> collectStores() {

		List<AlarmFilter> result = new ArrayList<AlarmFilter>();

		for (ClearingNode<?> b : store.getChildren())
			for (DelegatingAlarmNode a : ((ConditionGroupNode)b.getContent()).getChildren())
				for (StoreNode<?> m : ((TypeGroupNode)a.getContent()).getChildren())
					result.add((AlarmFilter)m.getContent());

		return result;
	}

	/** Returns the alarm for the specified AlarmSpec or null if it was not found. */
	Alarm getAlarm(AlarmSpec as) {
		AlarmFilter af = getStore(as.getStoreKey());

		return af == null ? null : af.findAlarm(as);
	}

	/** Removes the specified alarm from the store. Returns true if the alarm was removed. */
	boolean containsAlarm(AlarmSpec as) {
		// The key is kept so the branch can be pruned once its store becomes empty.
		AlarmStoreKey k = as.getStoreKey();
		AlarmFilter af = getStore(k);

		// removes an empty stores
		boolean removed = false;
		if (af != null) {
			removed = af.removeAlarm(as);

			// An emptied model store is dropped together with any account and clearing groups left
			// empty, so getStore returns null for this key afterwards.
			if (af.isEmpty())
				removeAlarm(k);
		}
		return removed;
	}

	Alarm getParent() {
		return parent;
	}

	void setParent(Alarm a) {
		parent = a;
	}

	/**
	 * Adds the specified alarm to this store or returns the alarm that was already in the store. <br>
	 * A newly created alarm is set as the parent.
	 */
	Alarm getOrAddAlarm(AlarmSpec as) {
		Alarm a;

		AlarmFilter af = createStore(as.getStoreKey());
		// Looked up before creating, so repeated calls with the same spec return the same alarm
		// and only the first call sets the parent.
		a = af.findAlarm(as);
		if (a == null) {
			a = af.createAlarm(as);
			setParent(a);
		}
		return a;
	}

	/** Adds the alarm directly, without checking if it exists already. */
	void addAlarm(Alarm a) {
		AlarmFilter af = createStore(a.getContext().getStoreKey());
		// Unlike getOrAddAlarm, this neither calls findAlarm nor sets the parent.
		af.addAlarm(a);
	}

	void clear() {
		// Pruning walks down from the root, so it must run before the root is dropped.
		prune(store);
		store = null;
	}

	/** Recursively prunes and clears the children of non-empty nodes, then clears the node's content. */
	private void prune(AlarmNode<?, ?> node) {

		// Children are pruned before being unlinked so their contents are cleared as well.
		if (!node.isEmpty()) {
			for (AlarmNode<?, ?> child : node.getChildren())
				prune(child);
			node.clearChildren();
		}

		// Content is a nested node at the clearing and account levels and a filter at the model
		// level; both are emptied.
		TabCategoryFilter content = node.getContent();

		if (content instanceof AlarmNode<?, ?>)
			prune((AlarmNode<?, ?>)content);
		else if (content instanceof AlarmFilter)
			((AlarmFilter)content).clear();
	}

	Set<DefaultTreeModel> getTreeModels() {
		// Collected in a set, so a tree model returned by several stores appears once.
		Set<DefaultTreeModel> result = new HashSet<DefaultTreeModel>();

		for (AlarmFilter store : collectStores())
			result.add(store.getTreeModel());

		return result;
	}

	/** Returns a map of the tree models of the AlarmStores, keyed by their store keys. */
	Map<AlarmStoreKey, DefaultTreeModel> getTreeModelMap() {

		Map<AlarmStoreKey, DefaultTreeModel> result = new HashMap<AlarmStoreKey, DefaultTreeModel>();

		for (Map.Entry<AlarmStoreKey, AlarmFilter> entry : getStoreMap().entrySet())
			result.put(entry.getKey(), entry.getValue().getTreeModel());

		return result;
	}

	/** Returns a map of AlarmStores keyed by their store keys. */
	Map<AlarmStoreKey, AlarmFilter> getStoreMap() {

		Map<AlarmStoreKey, AlarmFilter> result = new HashMap<AlarmStoreKey, AlarmFilter>();

		for (ClearingNode<?> clearingNode : store.getChildren())
			for (DelegatingAlarmNode accountNode : ((ConditionGroupNode)clearingNode.getContent()).getChildren())
				for (StoreNode<?> typeNode : ((TypeGroupNode)accountNode.getContent()).getChildren())
					result.put(AlarmStoreKey.create(clearingNode.getName(), accountNode.getName(), typeNode.getName()), (AlarmFilter)typeNode.getContent());

		return result;
	}

	private void addGroup(String id) {
		ClearingNode<ConditionGroupNode> g = new ClearingNode<ConditionGroupNode>(store, id, new ConditionGroupNode());
		store.putChild(id, g);
	}

	private void addSubgroup(ConditionGroupNode condGroup, String id) {
		condGroup.putChild(id, new DelegatingAlarmNode(condGroup, id, new TypeGroupNode()));
	}

	private void addItem(TypeGroupNode atGroup, String id) {
		StoreNode<AlarmFilter> m = new StoreNode<AlarmFilter>(atGroup, id, new AlarmFilter());
		atGroup.putChild(id, m);
	}

	private void removeAlarm(AlarmStoreKey key) {

		try {
			// A missing clearing or account node makes the chained getContent call throw; that
			// case is logged below.
			ConditionGroupNode condGroup = store.getChild(key.getClearing()).getContent();
			TypeGroupNode atGroup = condGroup.getChild(key.getAccount()).getContent();

			removeItem(atGroup, key.getModel());

			// Empty parents are removed bottom-up: the account group after its last model, then
			// the clearing group after its last account.
			if (atGroup.isEmpty())
				condGroup.removeChild(key.getAccount());

			if (condGroup.isEmpty())
				store.removeChild(key.getClearing());

		} catch (NullPointerException e) {
			LogWriter.Warn(this, "Couldn't remove an alarm from the multi alarm store because the related AlarmStore wasn't found by it's key", key);
		}
	}

	private void removeItem(TypeGroupNode atGroup, String id) {

		StoreNode<AlarmFilter> m = atGroup.removeChild(id);

		// clear the store of the removed node
		if (m != null)
			m.getContent().clear();
	}

	private Alarm parent;

	/**
	 * The root of the node hierarchy: clearing nodes, account nodes and model nodes. Only the contents of the model nodes are
	 * {@link AlarmFilter}s.
	 */
	private HierarchicalNode store = new HierarchicalNode();
}
